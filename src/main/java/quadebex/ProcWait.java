/*
 * Serves one queue: it takes the earliest activation, waits in simulated time until it is due,
 * logs it and pauses one real second. It then forwards a new activation, due timeToN units later,
 * to its output queue and wakes that queue's process if it is idle.
 */
package quadebex;

import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimProcess;
import cz.zcu.fav.kiv.jsim.JSimSimulation;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

public class ProcWait extends JSimProcess
{
  private JSimSimulation parent;
  private QueueOfActivations qIn, qOut;
  private double timeToN;

  /** constructor of class */
  public ProcWait(String name, JSimSimulation sim, QueueOfActivations qIn,
    QueueOfActivations qOut, double timeToN) 
    throws JSimSimulationAlreadyTerminatedException, 
    JSimInvalidParametersException, JSimTooManyProcessesException
  {
    super(name, sim);
    parent = sim;
    this.qIn = qIn;
    this.qOut = qOut;
    this.timeToN = timeToN;
  }

  protected void life()
  {
    Object lock = new Object();

    try
    {
      while(true)
      {
        if (qIn.isEmpty())
        {
          // Sleeps until a producer activates it; continue rechecks the queue instead of assuming
          // that an entry has arrived.
          passivate();
          continue;
        }
        
        Activation act = qIn.getFirst();
        // Holds until the activation time. An entry inserted during the last hold may already be
        // due, so it is served now.
        hold(Math.max(0.0, act.getWhen()-parent.getCurrentTime()));
        message(getName() + " " + parent.getCurrentTime() + " " + act.getMessage());
        // pause for one second of real time
        synchronized(lock){try{lock.wait(1000);}catch(Exception e){}}
        
        act = new Activation(myParent.getCurrentTime() + timeToN,
           "From " + getName()); 
        qOut.insert(act);
        if (qOut.getProc().isIdle()) qOut.getProc().activate(myParent.getCurrentTime());
      }
    }
    catch (JSimException e)
    {
      e.printStackTrace();
      e.printComment(System.err);
    }
  }
}
