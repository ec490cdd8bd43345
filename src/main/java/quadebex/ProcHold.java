/*
 * Acts as a source: on each pass it logs its name and the simulated time, sleeps one real second,
 * adds an activation due timeToN units later to its target queue, and then holds 25 time units
 * before the next pass.
 */
package quadebex;

import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimProcess;
import cz.zcu.fav.kiv.jsim.JSimSimulation;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

public class ProcHold extends JSimProcess
{
  private JSimSimulation parent;
  private QueueOfActivations queue;
  private double timeToN;

  /** constructor of class */
  public ProcHold(String name, JSimSimulation sim, 
    QueueOfActivations q, double timeToN) 
    throws JSimSimulationAlreadyTerminatedException, 
    JSimInvalidParametersException, JSimTooManyProcessesException
  {
    super(name, sim);
    parent = sim;
    queue = q;
    this.timeToN = timeToN;
  }

  protected void life()
  {
    Object lock = new Object();

    try
    {
      while(true)
      {
        message(getName() + " " + parent.getCurrentTime());
        // pause for one second of real time
        synchronized(lock){try{lock.wait(1000);}catch(Exception e){}}
        
        Activation act = 
          new Activation(myParent.getCurrentTime() + timeToN, "From " + getName()); 
        queue.insert(act);
        // The queue's process is activated only when it is idle, so a consumer that is already
        // scheduled keeps its schedule; this relies on setProc having been called on the queue
        // first.
        if (queue.getProc().isIdle()) queue.getProc().activate(myParent.getCurrentTime());
        hold(25.0);
      }
    }
    catch (JSimException e)
    {
      e.printStackTrace();
      e.printComment(System.err);
    }
  }
}
