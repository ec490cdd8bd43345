package quadebex;

import cz.zcu.fav.kiv.jsim.JSimProcess;

import java.util.Collections;
import java.util.LinkedList;

public class QueueOfActivations
{
  private JSimProcess proc;
  private LinkedList  q = new LinkedList();

  /** returns first activation from queue & removes it */
  public synchronized Activation getFirst()
  {
    // Throws on an empty queue, so callers check isEmpty first.
    return (Activation)q.removeFirst();
  }

  /** returns process associated with queue */
  public final JSimProcess getProc()
  {
    return proc;
  }

  /** inserts new activation */
  public synchronized void insert(Activation act)
  {
    // Re-sorting after each add keeps the earliest activation first. Collections.sort is stable,
    // so equal times keep insertion order.
    q.add(act);
    Collections.sort(q);
  }

  /** returns true if queue is empty */
  public synchronized boolean isEmpty()
  {
    return q.isEmpty();
  }

  /** associate queue with a process - called before simulation */
  public final void setProc(JSimProcess proc)
  {
    this.proc = proc;
  }
}
