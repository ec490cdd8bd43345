/*
 * Runs submodels as separate CSSimulations linked through a CSServer child and checks two things:
 * that three submodels of eight processes together print the events the test lists, and that the
 * activation rules and null or empty messages hold between two submodels. Receiver records what
 * reaches it and Prober records which activations are refused; both lists are filled in process
 * threads and read by the test after ServerChild.simulate has joined those threads.
 */
package cz.zcu.fav.kiv.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.zcu.fav.kiv.jsim.JSimException;
import evbebex.ProcHold;
import evbebex.ProcWait;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CSDistributedTest {

  /**
  * Process that records every message it receives: time, message (quoted) and sender. It activates
  * no one, so it registers with no neighbours.
  */
  static class Receiver extends CSProcess {
    final List received = Collections.synchronizedList(new ArrayList());

    Receiver(CSSimulation sim, int ID) throws JSimException {
      super("Proc " + ID, sim, ID, new int[0], new double[0]);
    }

    protected void csLife() {
      try {
        while (true) {
          // A null message is recorded bare and any other quoted, so an empty message shows as a
          // pair of quotes and stays apart from null; each entry reads time, message, sender, for
          // example 2.0 "" 0.
          String m = getMessage() == null ? "null" : "\"" + getMessage() + "\"";
          received.add(parent.getCurrentTime() + " " + m + " " + getFromWho());
          waitForNextMessage();
        }
      } catch (JSimException e) {
        // An exception ends the loop and is stored as text, so it shows up as an extra entry in
        // the list a test compares.
        received.add(e.toString());
      }
    }
  }

  /** Process 0: breaks both activation rules, then sends process 1 two null and an empty message */
  static class Prober extends CSProcess {
    final List refused = Collections.synchronizedList(new ArrayList());

    Prober(CSSimulation sim) throws JSimException {
      super("Proc 0", sim, 0, new int[] {1}, new double[] {1.0});
    }

    protected void csLife() {
      try {
        try {
          // The test expects both of these to be refused: process 2 is not in the neighbour list,
          // and 0.5 is earlier than the current time 0.0 plus the distance 1.0 to process 1.
          activate(5.0, 2, "not a neighbour");
        } catch (CSSecurityException e) {
          refused.add("not a neighbour");
        }
        try {
          activate(0.5, 1, "too soon");
        } catch (CSSecurityException e) {
          refused.add("too soon");
        }
        // Two equal null messages at the same time are both expected to arrive, so duplicates are
        // not merged.
        activate(1.0, 1, null);
        activate(1.0, 1, null);
        activate(2.0, 1, "");
        waitForNextMessage();
      } catch (Exception e) {
        refused.add(e.toString());
      }
    }
  }

  @Test
  public void threeSubmodelsGiveTheEventsOfTheSequentialModel() throws Exception {
    ServerChild server = new ServerChild(8, 3);
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      // Processes print their events to System.out, so it is captured here and restored in the
      // finally block.
      System.setOut(new PrintStream(printed, true));
      // joined as evbebex.Sim0, Sim1 and Sim2 join them
      CSSimulation sim0 = new CSSimulation("Sim0", "localhost", server.port);
      ProcHold pr0 = new ProcHold("Proc 0", sim0, 0, new int[] {2, 4}, new double[] {2.0, 3.0});
      ProcHold pr1 = new ProcHold("Proc 1", sim0, 1, new int[] {3}, new double[] {1.0});
      new ProcWait("Proc 2", sim0, 2, new int[] {3}, new double[] {3.0});
      pr0.startAt(0.0, "startAt");
      pr1.startAt(0.0, "startAt");
      CSSimulation sim1 = new CSSimulation("Sim1", "localhost", server.port);
      new ProcWait("Proc 3", sim1, 3, new int[] {4}, new double[] {1.0});
      new ProcWait("Proc 4", sim1, 4, new int[] {7}, new double[] {4.0});
      CSSimulation sim2 = new CSSimulation("Sim2", "localhost", server.port);
      ProcHold pr5 = new ProcHold("Proc 5", sim2, 5, new int[] {2, 1}, new double[] {1.0, 2.0});
      ProcHold pr6 = new ProcHold("Proc 6", sim2, 6, new int[] {7}, new double[] {2.0});
      new ProcWait("Proc 7", sim2, 7, new int[] {3}, new double[] {2.0});
      pr5.startAt(0.0, null);
      pr6.startAt(0.0, null);

      assertTrue(ServerChild.simulate(new CSSimulation[] {sim0, sim1, sim2}, 5.0).isEmpty());
      assertEquals(0, server.waitFor());
    } finally {
      System.setOut(stdout);
      server.destroy();
    }
    List events = new ArrayList();
    // Only lines starting with Process are events; both lists are sorted because the three
    // submodels run in parallel threads and their lines interleave in any order.
    String[] lines = printed.toString().split("\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].startsWith("Process ")) {
        events.add(lines[i].trim());
      }
    }
    Collections.sort(events);
    List expected = new ArrayList(Arrays.asList(new String[] {
      "Process 0 0.0", "Process 1 0.0", "Process 5 0.0", "Process 6 0.0",
      "Process 2 1.0 From process 5", "Process 3 1.0 From process 1",
      "Process 2 2.0 From process 0", "Process 4 2.0 From process 3", "Process 7 2.0 From process 6",
      "Process 3 4.0 From process 2", "Process 3 4.0 From process 7", "Process 3 5.0 From process 2",
      "Process 4 5.0 From process 3", "Process 4 5.0 From process 3"}));
    Collections.sort(expected);
    assertEquals(expected, events);
    assertTrue(server.output(), server.output().indexOf("All has finished after") >= 0);
  }

  @Test
  public void activationRulesHoldAndEmptyMessagesCrossSubmodels() throws Exception {
    ServerChild server = new ServerChild(2, 2);
    try {
      CSSimulation sim0 = new CSSimulation("Sim0", "localhost", server.port);
      Prober prober = new Prober(sim0);
      CSSimulation sim1 = new CSSimulation("Sim1", "localhost", server.port);
      Receiver receiver = new Receiver(sim1, 1);
      prober.startAt(0.0, "start");
      try {
        // A process may be started only once, so the second startAt is expected to throw.
        prober.startAt(1.0, "again");
        fail("startAt twice");
      } catch (CSSecurityException e) {
        // expected
      }

      ServerChild.simulate(new CSSimulation[] {sim0, sim1}, 3.0);
      assertEquals(0, server.waitFor());
      // Only the two labels appear and no exception text, so the three later activations
      // succeeded.
      assertEquals(Arrays.asList(new String[] {"not a neighbour", "too soon"}), prober.refused);
      assertEquals(Arrays.asList(new String[] {"1.0 null 0", "1.0 null 0", "2.0 \"\" 0"}), receiver.received);
    } finally {
      server.destroy();
    }
  }
}
