package quadebex;

import static org.junit.Assert.assertEquals;

import cz.zcu.fav.kiv.jsim.JSimSimulation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class SimTest {

  @Test
  public void networkPrintsItsEventsInTimeOrder() throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    JSimSimulation sim = new JSimSimulation("Queueing Networks Simulation");
    try {
      System.setOut(new PrintStream(printed, true));
      // joined as Sim.main joins them
      QueueOfActivations queue2 = new QueueOfActivations();
      QueueOfActivations queue3 = new QueueOfActivations();
      QueueOfActivations queue4 = new QueueOfActivations();
      QueueOfActivations queue7 = new QueueOfActivations();
      queue2.setProc(new ProcWait("Process 2", sim, queue2, queue3, 3.0));
      queue3.setProc(new ProcWait("Process 3", sim, queue3, queue4, 1.0));
      queue4.setProc(new ProcWait("Process 4", sim, queue4, queue7, 4.0));
      queue7.setProc(new ProcWait("Process 7", sim, queue7, queue3, 2.0));
      new ProcHold("Process 0", sim, queue2, 2.0).activate(0.0);
      new ProcHold("Process 1", sim, queue3, 1.0).activate(0.0);
      new ProcHold("Process 5", sim, queue2, 1.0).activate(0.0);
      new ProcHold("Process 6", sim, queue7, 2.0).activate(0.0);

      while ((sim.getCurrentTime() <= 2.0) && sim.step()) {}
    } finally {
      System.setOut(stdout);
      sim.shutdown();
    }
    assertEquals(Arrays.asList(new String[] {
      "Process 0 0.0", "Process 1 0.0", "Process 5 0.0", "Process 6 0.0",
      "Process 2 1.0 From Process 5", "Process 3 1.0 From Process 1", "Process 7 2.0 From Process 6",
      "Process 2 2.0 From Process 0", "Process 4 2.0 From Process 3", "Process 3 4.0 From Process 2"}),
      Arrays.asList(printed.toString().split(System.lineSeparator())));
  }
}
