/*
 * Checks that messages a process sends and then cancels never reach their receiver, with sender
 * and receiver in one submodel or in two, by running both against a CSServer child and comparing
 * what a Receiver records.
 */
package cz.zcu.fav.kiv.cs;

import static org.junit.Assert.assertEquals;

import cz.zcu.fav.kiv.jsim.JSimException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSCancelTest {

  /** Process 0: sends five messages to process 1 and cancels two, later sends two and cancels all */
  static class Canceller extends CSProcess {
    Canceller(CSSimulation sim) throws JSimException {
      super("Proc 0", sim, 0, new int[] {1}, new double[] {1.0});
    }

    protected void csLife() {
      try {
        activate(2.0, 1, "keep");
        activate(3.0, 1, "drop");
        activate(4.0, 1, null);
        activate(5.0, 1, "");
        activate(6.0, 1, "also kept");
        // The expected list loses only the 3.0 message here, and the next cancel takes the null
        // one at 4.0 but keeps the empty one at 5.0, so null and an empty string count as
        // different messages.
        cancel(1, "drop");
        cancel(1, null);
        // After holding, the time is 7.0, so the messages for 9.0 and 10.0 are still pending when
        // cancelAll runs; nothing after 6.0 is expected.
        hold(7.0);
        activate(9.0, 1, "pending");
        activate(10.0, 1, "pending too");
        cancelAll(1);
        waitForNextMessage();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private List received(int simulations) throws Exception {
    ServerChild server = new ServerChild(2, simulations);
    try {
      CSSimulation sim0 = new CSSimulation("Sim0", "localhost", server.port);
      // With one simulation both processes share sim0, while the server is still told of two
      // processes.
      CSSimulation sim1 = simulations == 1 ? sim0 : new CSSimulation("Sim1", "localhost", server.port);
      new Canceller(sim0).startAt(0.0, "start");
      CSDistributedTest.Receiver receiver = new CSDistributedTest.Receiver(sim1, 1);
      CSSimulation[] sims = simulations == 1 ? new CSSimulation[] {sim0} : new CSSimulation[] {sim0, sim1};
      ServerChild.simulate(sims, 12.0);
      assertEquals(0, server.waitFor());
      return receiver.received;
    } finally {
      server.destroy();
    }
  }

  @Test
  public void cancelledMessagesNeverArriveInOneSubmodel() throws Exception {
    assertEquals(Arrays.asList(new String[] {"2.0 \"keep\" 0", "5.0 \"\" 0", "6.0 \"also kept\" 0"}), received(1));
  }

  @Test
  public void cancelledMessagesNeverArriveAcrossSubmodels() throws Exception {
    assertEquals(Arrays.asList(new String[] {"2.0 \"keep\" 0", "5.0 \"\" 0", "6.0 \"also kept\" 0"}), received(2));
  }
}
