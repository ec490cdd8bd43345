/*
 * Tests the JSim engine without a server: processes run one at a time in order of time, activate
 * follows the state of a process, only its own thread may hold or passivate it, and shutdown ends
 * parked life threads and refuses new processes.
 */
package cz.zcu.fav.kiv.jsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class JSimSimulationTest {

  /** Logs its name and time, then holds by each delay in turn, logging after each */
  static class Holder extends JSimProcess {
    /**
     * Shared by every Holder and not synchronized; it reaches 2 only if two lives run at once, and
     * the yield in record gives another thread the chance to do so.
     */
    static int inside = 0;
    private final List log;
    private final double[] delays;

    Holder(String name, JSimSimulation sim, List log, double[] delays) throws JSimException {
      super(name, sim);
      this.log = log;
      this.delays = delays;
    }

    private void record() {
      if (++inside > 1) {
        log.add("two at a time");
      }
      log.add(getName() + " " + myParent.getCurrentTime());
      Thread.yield();
      inside--;
    }

    protected void life() {
      try {
        record();
        for (int i = 0; i < delays.length; i++) {
          hold(delays[i]);
          record();
        }
      } catch (JSimSecurityException e) {
        log.add(e.toString());
      }
    }
  }

  @Test
  public void processesRunOneAtATimeInTimeOrder() throws Exception {
    JSimSimulation sim = new JSimSimulation("order");
    List log = Collections.synchronizedList(new ArrayList());
    try {
      JSimProcess a = new Holder("A", sim, log, new double[] {2.0, 1.0});
      JSimProcess b = new Holder("B", sim, log, new double[] {1.0});
      JSimProcess c = new Holder("C", sim, log, new double[] {});
      // Trace: the calendar holds B 0, A 1, C 1; B logs and holds to 1 behind C; A holds to 3; C
      // ends; B ends; A logs at 3, holds to 4 and ends, which makes six steps, time 4.0 and an
      // empty calendar.
      a.activate(1.0);
      b.activate(0.0);
      c.activate(1.0);
      int steps = 0;
      while (sim.step()) {
        steps++;
      }
      assertEquals(Arrays.asList(new String[] {"B 0.0", "A 1.0", "C 1.0", "B 1.0", "A 3.0", "A 4.0"}), log);
      assertEquals(6, steps);
      assertEquals(4.0, sim.getCurrentTime(), 0.0);
      assertEquals(-1.0, sim.calendar.getFirstProcessTime(), 0.0);
      assertFalse(sim.step());
    } finally {
      sim.shutdown();
    }
  }

  @Test
  public void activationFollowsTheStateOfTheProcess() throws Exception {
    JSimSimulation sim = new JSimSimulation("activation");
    final List log = Collections.synchronizedList(new ArrayList());
    try {
      JSimProcess self = new JSimProcess("self", sim) {
        protected void life() {
          try {
            // A running process is neither new nor passive, so activate throws
            // JSimSecurityException; passivate then parks this thread and the first step returns.
            activate(5.0);
          } catch (JSimException e) {
            log.add(e.getClass().getName());
          }
          try {
            passivate();
          } catch (JSimSecurityException e) {
            log.add(e.toString());
          }
          // The second step wakes the process here; its life ends by the exception, LifeThread
          // still marks it terminated and hands control back, so step returns and the process is
          // no longer idle.
          throw new IllegalStateException("life ends by an exception");
        }
      };
      assertTrue(self.isIdle());
      assertFalse(self.hasBeenStarted());
      // Numbers follow creation order, so the next process gets one more.
      assertEquals(self.getNumber() + 1, new JSimProcess("second", sim).getNumber());

      self.activate(1.0);
      assertFalse(self.isIdle());
      assertTrue(self.hasBeenStarted());
      try {
        self.activate(2.0);
        fail("scheduled process activated");
      } catch (JSimSecurityException e) {
        // expected
      }
      assertTrue(sim.step());
      assertEquals(Arrays.asList(new String[] {JSimSecurityException.class.getName()}), log);
      assertTrue(self.isIdle());
      try {
        // The current time is now 1.0, so 0.5 is refused by the time check, while 1.0 below is
        // accepted.
        self.activate(0.5);
        fail("activated before the current time");
      } catch (JSimInvalidParametersException e) {
        // expected
      }
      self.activate(1.0);
      assertTrue(sim.step());
      assertFalse(self.isIdle());
      try {
        self.activate(3.0);
        fail("ended process activated");
      } catch (JSimSecurityException e) {
        // expected
      }
    } finally {
      sim.shutdown();
    }
  }

  @Test
  public void onlyTheProcessItselfHoldsOrPassivates() throws Exception {
    JSimSimulation sim = new JSimSimulation("threads");
    try {
      JSimProcess p = new JSimProcess("p", sim);
      p.activate(0.0);
      try {
        // p has never run and has no thread, so the check fails before anything changes, and p
        // stays in the calendar at 0.0.
        p.hold(1.0);
        fail("hold from another thread");
      } catch (JSimSecurityException e) {
        // expected
      }
      try {
        p.passivate();
        fail("passivate from another thread");
      } catch (JSimSecurityException e) {
        // expected
      }
      assertEquals(0.0, sim.calendar.getFirstProcessTime(), 0.0);
    } finally {
      sim.shutdown();
    }
  }

  @Test
  public void shutdownEndsEveryParkedThread() throws Exception {
    JSimSimulation sim = new JSimSimulation("shutdown");
    List log = Collections.synchronizedList(new ArrayList());
    new Holder("parked holding", sim, log, new double[] {1.0, 1.0}).activate(0.0);
    new JSimProcess("parked passive", sim) {
      protected void life() {
        try {
          passivate();
        } catch (JSimSecurityException e) {
          // not expected
        }
        fail("passive process woken");
      }
    }.activate(0.0);
    new JSimProcess("never run", sim).activate(5.0);
    // The holder logs at 0.0 and parks holding to 1.0; the second step runs the passive process,
    // which parks too; the process at 5.0 never gets a thread.
    assertTrue(sim.step());
    assertTrue(sim.step());

    // Each parked thread wakes in handBack, sees the shutdown, throws Shutdown past the catches in
    // life and ends; life threads carry the process names, which is how they are found.
    sim.shutdown();
    Iterator it = Thread.getAllStackTraces().keySet().iterator();
    while (it.hasNext()) {
      Thread t = (Thread)it.next();
      if (t.getName().startsWith("parked ")) {
        t.join(5000);
        assertFalse(t.getName(), t.isAlive());
      }
    }
    assertEquals(Arrays.asList(new String[] {"parked holding 0.0"}), log);
    try {
      new JSimProcess("late", sim);
      fail("process created after shutdown");
    } catch (JSimSimulationAlreadyTerminatedException e) {
      // expected
    }
  }
}
