package cz.zcu.fav.kiv.jsim;

/**
* Process of the process-oriented simulation. Its life, method <code>life()</code>, is carried out
* in a thread of its own, which runs only when the simulation steps to this process and hands
* control back when the process holds, passivates or ends.
*/
public class JSimProcess {
  /** Process has never been activated */
  private static final int NEW = 0;
  /** Process waits for an activation */
  private static final int PASSIVE = 1;
  /** Process is in the calendar */
  private static final int SCHEDULED = 2;
  /** Process runs */
  private static final int ACTIVE = 3;
  /** Life of process has ended */
  private static final int TERMINATED = 4;

  /** Name of this process */
  private String name;
  /** Number of this process within its simulation */
  private long number;
  /** Simulation of this process */
  protected JSimSimulation myParent;
  /** State of this process */
  private int state = NEW;
  /** Process has been activated at least once */
  private boolean started = false;
  /** Thread carrying out the life, created at the first run */
  private Thread thread;

  /**
  * Constructor.
  *
  * @param name name of this process
  * @param parent simulation of this process
  * @throws JSimSimulationAlreadyTerminatedException the simulation has been shut down
  */
  public JSimProcess(String name, JSimSimulation parent)
  throws JSimSimulationAlreadyTerminatedException {
    this.name = name;
    this.myParent = parent;
    // Throws once the simulation is shut down, so no process of a shut-down simulation gets a
    // number; numbers start at 1 in creation order.
    this.number = parent.addProcess();
  }

  /**
  * Schedule this new or passive process.
  *
  * @param when time of activation
  * @throws JSimInvalidParametersException the time is before the current time
  * @throws JSimSecurityException the process is scheduled, running or ended
  */
  public void activate(double when) throws JSimInvalidParametersException, JSimSecurityException {
    synchronized (myParent.lock) {
      // A time equal to the current time is allowed and queues the process behind those already
      // scheduled for that time.
      if (when < myParent.getCurrentTime()) {
        throw new JSimInvalidParametersException("Process " + name + " cannot be activated at " + when
          + ", before the current time " + myParent.getCurrentTime() + ".");
      }
      // Only NEW and PASSIVE pass, so a process is never in the calendar twice and an ended
      // process is never revived.
      if (!isIdle()) {
        throw new JSimSecurityException("Process " + name + " is scheduled, running or ended, so it cannot be activated.");
      }
      // started is never reset, so it stays true after passivation and termination.
      started = true;
      state = SCHEDULED;
      myParent.calendar.add(this, when);
    }
  }

  /**
  * Return the name of this process.
  *
  * @return name
  */
  public String getName() {
    return name;
  }

  /**
  * Return the number of this process within its simulation, in order of creation.
  *
  * @return number of this process
  */
  public long getNumber() {
    return number;
  }

  /**
  * Inquiry whether this process has been activated at least once.
  *
  * @return true - process has been activated
  */
  public boolean hasBeenStarted() {
    return started;
  }

  /**
  * Schedule this process after the given time and hand control back.
  *
  * @param delay time to wait
  * @throws JSimSecurityException called from another thread than this process's
  */
  protected void hold(double delay) throws JSimSecurityException {
    synchronized (myParent.lock) {
      // Checked first: handBack() parks the calling thread, and a foreign thread parked there
      // would never be released as this process.
      checkOwnThread("hold");
      state = SCHEDULED;
      // A zero delay puts the process behind everything else scheduled for the current time, so
      // those run first.
      myParent.calendar.add(this, myParent.getCurrentTime() + delay);
      handBack();
    }
  }

  /**
  * Inquiry whether this process is new or passive.
  *
  * @return true - process can be activated
  */
  public boolean isIdle() {
    return state == NEW || state == PASSIVE;
  }

  /**
  * Life of this process. Empty by default.
  */
  protected void life() {
  }

  /**
  * Print a line to the output of the simulation.
  *
  * @param line text to print
  */
  public void message(String line) {
    myParent.message(line);
  }

  /**
  * Hand control back without scheduling this process.
  *
  * @throws JSimSecurityException called from another thread than this process's
  */
  protected void passivate() throws JSimSecurityException {
    synchronized (myParent.lock) {
      checkOwnThread("passivate");
      // A passive process is off the calendar; only a later activate() brings it back.
      state = PASSIVE;
      handBack();
    }
  }

  /**
  * Check that the calling thread is the thread of this process.
  *
  * @param method name of the checked method
  * @throws JSimSecurityException called from another thread
  */
  private final void checkOwnThread(String method) throws JSimSecurityException {
    if (Thread.currentThread() != thread) {
      throw new JSimSecurityException("Process " + name + ": " + method + "() may be called only by the process itself.");
    }
  }

  /**
  * Hand control back to the caller of step() and wait until the simulation runs this process
  * again. Lock of the simulation must be held.
  */
  private final void handBack() {
    // Clearing running releases the wait loop in step(), which waits while running is this
    // process.
    myParent.running = null;
    myParent.lock.notifyAll();
    // Looped because notifyAll() wakes every parked process and a wait may wake spuriously; only
    // step() naming this process in running resumes it.
    while (myParent.running != this) {
      // Checked on every wake, so shutdown() ends a parked life even though step() will never run
      // it again.
      if (myParent.terminated) {
        // An Error, so it passes through catch blocks for Exception or JSimException inside life()
        // and reaches LifeThread.
        throw new Shutdown();
      }
      try {
        // wait() releases the simulation lock, which lets step() see running cleared and return.
        myParent.lock.wait();
      } catch (InterruptedException e) {
        // only the simulation may run this process again
      }
    }
  }

  /**
  * Run this process: start its thread at the first run, else wake it. Lock of the simulation
  * must be held.
  */
  final void run() {
    // step() has set running to this process before calling, so the parked thread's loop now lets
    // it go.
    state = ACTIVE;
    if (thread == null) {
      // The thread is created on the first run only, so a process that never runs never gets a
      // thread.
      thread = new LifeThread(this);
      thread.start();
    }
    else {
      // Wakes every parked process; all but this one loop back to waiting.
      myParent.lock.notifyAll();
    }
  }

  /**
  * Thread carrying out the life of a process, ending it when the life ends or the simulation is
  * shut down.
  */
  private static final class LifeThread extends Thread {
    private final JSimProcess process;

    LifeThread(JSimProcess process) {
      // The thread takes the process name, so the threads can be found by name.
      super(process.getName());
      this.process = process;
    }

    public void run() {
      try {
        // finally runs whether life() returns, is unwound by Shutdown or throws anything else.
        process.life();
      } catch (Shutdown e) {
        // simulation has been shut down
      } finally {
        synchronized (process.myParent.lock) {
          // TERMINATED makes isIdle() false for good, so activate() refuses the process from now
          // on.
          process.state = TERMINATED;
          // Release step() only when this process holds the turn; a life unwound by Shutdown must
          // not clear a turn that is not its own.
          if (process.myParent.running == process) {
            process.myParent.running = null;
            process.myParent.lock.notifyAll();
          }
        }
      }
    }
  }

  /** Unwinds the life of a process whose simulation has been shut down */
  private static final class Shutdown extends Error {
  }
}
