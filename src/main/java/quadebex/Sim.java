/*
 * Builds and runs a queueing network of four queues, each served by one ProcWait. The servers are
 * chained 2 to 3, 3 to 4, 4 to 7, and 7 back to 3, and four ProcHold sources feed queues 2, 3 and
 * 7. Only the sources are activated at start; the servers run when producers wake them. The
 * simulation is shut down even after an exception.
 */
package quadebex;

import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimSimulation;

import java.util.Date;

public class Sim
{
  public static void main(String[] args)
  {
    JSimSimulation sim = null;

    try
    {
      sim = new JSimSimulation("Queueing Networks Simulation");
      QueueOfActivations queue2 = new QueueOfActivations();
      QueueOfActivations queue3 = new QueueOfActivations();
      QueueOfActivations queue4 = new QueueOfActivations();
      QueueOfActivations queue7 = new QueueOfActivations();

      ProcWait pr2 = new ProcWait("Process 2", sim, queue2, queue3, 3.0);
      ProcWait pr3 = new ProcWait("Process 3", sim, queue3, queue4, 1.0);
      ProcWait pr4 = new ProcWait("Process 4", sim, queue4, queue7, 4.0);
      ProcWait pr7 = new ProcWait("Process 7", sim, queue7, queue3, 2.0);
      ProcHold pr0 = new ProcHold("Process 0", sim, queue2, 2.0);
      ProcHold pr1 = new ProcHold("Process 1", sim, queue3, 1.0);
      ProcHold pr5 = new ProcHold("Process 5", sim, queue2, 1.0);
      ProcHold pr6 = new ProcHold("Process 6", sim, queue7, 2.0);

      // Each queue needs its server set before any source runs, because producers call getProc on
      // it.
      queue2.setProc(pr2);
      queue3.setProc(pr3);
      queue4.setProc(pr4);
      queue7.setProc(pr7);

      pr0.activate(0.0);
      pr1.activate(0.0);
      pr5.activate(0.0);
      pr6.activate(0.0);

      sim.message("Running the simulation, please wait ...");
      long start = new Date().getTime();

      // The time check comes before each step, so a step taken at time 100.0 may move the clock
      // past 100.
      while ((sim.getCurrentTime() <= 100.0) && sim.step()){}

      long finish = new Date().getTime();
      sim.message("\nTime of simulation: " + 
        (finish - start) + " milliseconds");
    }
    catch (JSimException e)
    {
      e.printStackTrace();
      e.printComment(System.err);
    }
    finally
    {
      if (sim != null) sim.shutdown();
    }
  }
}
