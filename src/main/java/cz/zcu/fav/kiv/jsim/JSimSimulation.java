package cz.zcu.fav.kiv.jsim;

/**
* Simulation context of the process-oriented simulation. It keeps the calendar of scheduled
* processes and the current time, and runs the processes one at a time by <code>step()</code>.<br><br>
*
* Every process carries out its life in a thread of its own, but only one of the caller of
* <code>step()</code> and the processes of the simulation runs at a time.
*/
public class JSimSimulation {
  /** Name of this simulation */
  private String name;
  /** Calendar of scheduled processes */
  protected JSimCalendar calendar = new JSimCalendar();
  /** Current simulation time */
  private double currentTime = 0.0;
  /** Number of processes created in this simulation */
  private long numberOfProc = 0;
  /** Process running now, null when the caller of step() runs */
  JSimProcess running;
  /** Simulation has been shut down */
  boolean terminated = false;
  /** Lock for handing control between the caller of step() and the processes */
  final Object lock = new Object();

  /**
  * Constructor.
  *
  * @param name name of this simulation
  */
  public JSimSimulation(String name) {
    this.name = name;
  }

  /**
  * Constructor. Output is text only, so the mode changes nothing.
  *
  * @param name name of this simulation
  * @param mode mode of this simulation
  */
  public JSimSimulation(String name, int mode) {
    // mode is ignored; the result equals that of the one-argument constructor.
    this(name);
  }

  /**
  * Constructor. Output is text only, so the mode and the updating change nothing.
  *
  * @param name name of this simulation
  * @param mode mode of this simulation
  * @param whenUpdate when simulation carry out updating
  */
  public JSimSimulation(String name, int mode, double whenUpdate) {
    // mode and whenUpdate are ignored; the result equals that of the one-argument constructor.
    this(name);
  }

  /**
  * Give the next number of a process and count it into this simulation.
  *
  * @return number of the new process
  * @throws JSimSimulationAlreadyTerminatedException the simulation has been shut down
  */
  final long addProcess() throws JSimSimulationAlreadyTerminatedException {
    // Under the lock, so the terminated check and the counting cannot interleave with shutdown()
    // or another constructor.
    synchronized (lock) {
      if (terminated) {
        throw new JSimSimulationAlreadyTerminatedException("Simulation " + name + " has already been shut down.");
      }
      // Incremented before return, so the first process gets number 1.
      numberOfProc++;
      return numberOfProc;
    }
  }

  /**
  * Print an error line to the standard error output.
  *
  * @param line text to print
  */
  public void error(String line) {
    System.err.println(line);
  }

  /**
  * Return current simulation time.
  *
  * @return current simulation time
  */
  public final double getCurrentTime() {
    return currentTime;
  }

  /**
  * Print a line to the standard output.
  *
  * @param line text to print
  */
  public void message(String line) {
    System.out.println(line);
  }

  /**
  * End the threads of all processes, wherever they wait. No process can be created in this
  * simulation afterwards.
  */
  public void shutdown() {
    synchronized (lock) {
      // Set under the lock before notifyAll(), so each process parked in handBack() sees it on
      // waking and unwinds its life with Shutdown.
      terminated = true;
      lock.notifyAll();
    }
  }

  /**
  * Take the soonest scheduled process off the calendar, move the current time to its time and
  * run it until it holds, passivates or its life ends.
  *
  * @return true - a process has run, false - no process is scheduled
  */
  public boolean step() {
    synchronized (lock) {
      // Read before removeFirst(), which drops the event together with its time.
      double time = calendar.getFirstProcessTime();
      JSimProcess process = calendar.removeFirst();
      // Empty calendar: the -1 time is dropped and the current time stays unchanged.
      if (process == null) {
        return false;
      }
      // The clock jumps straight to the time of the event taken.
      currentTime = time;
      // Set before run() so the process's handBack() loop and the loop below both see it as
      // holding the turn.
      running = process;
      process.run();
      // wait() releases the lock so the process thread can enter its synchronized code; step()
      // returns only once the process hands back or its life ends, both of which clear running.
      while (running == process) {
        try {
          lock.wait();
        } catch (InterruptedException e) {
          // only the process may hand control back
        }
      }
    }
    return true;
  }
}
