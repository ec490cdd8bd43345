/*
 * Tests drive a small J-Sim queueing network by stepping the simulation while System.out is
 * captured in a buffer, then compare the printed lines in order. Each test links
 * QueueOfActivations objects, gives each a ProcWait, and activates ProcHold processes at set
 * times. The finally block restores stdout and shuts the simulation down even when a step throws.
 */
package quadebex;

import static org.junit.Assert.assertEquals;

import cz.zcu.fav.kiv.jsim.JSimProcess;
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
      // Autoflush pushes each printed line into the buffer as it is written.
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

      // The time check runs before each step, so the step that moves time past 2.0 still runs.
      // That step prints "Process 3 4.0 From Process 2", and the loop stops only afterwards.
      while ((sim.getCurrentTime() <= 2.0) && sim.step()) {}
    } finally {
      System.setOut(stdout);
      sim.shutdown();
    }
    // split drops trailing empty strings, so the final line separator adds no extra element.
    assertEquals(Arrays.asList(new String[] {
      "Process 0 0.0", "Process 1 0.0", "Process 5 0.0", "Process 6 0.0",
      "Process 2 1.0 From Process 5", "Process 3 1.0 From Process 1", "Process 7 2.0 From Process 6",
      "Process 2 2.0 From Process 0", "Process 4 2.0 From Process 3", "Process 3 4.0 From Process 2"}),
      Arrays.asList(printed.toString().split(System.lineSeparator())));
  }

  @Test
  public void entryDueDuringAHoldIsServedWithoutGoingBackInTime() throws Exception {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    JSimSimulation sim = new JSimSimulation("Late entry");
    try {
      System.setOut(new PrintStream(printed, true));
      // W holds from 0 for A's entry due at 5; B inserts one due at 3 meanwhile
      QueueOfActivations queue = new QueueOfActivations();
      QueueOfActivations sink = new QueueOfActivations();
      queue.setProc(new ProcWait("W", sim, queue, sink, 1.0));
      sink.setProc(new JSimProcess("Sink", sim));
      new ProcHold("A", sim, queue, 5.0).activate(0.0);
      new ProcHold("B", sim, queue, 1.0).activate(2.0);

      // Six fixed steps, with no time bound, are enough to reach W serving both entries.
      for (int i = 0; i < 6; i++) {
        sim.step();
      }
    } finally {
      System.setOut(stdout);
      sim.shutdown();
    }
    // B's entry, inserted at 2.0, is served at 5.0 after A's, and neither is printed with an
    // earlier time.
    assertEquals(Arrays.asList(new String[] {"A 0.0", "B 2.0", "W 5.0 From A", "W 5.0 From B"}),
      Arrays.asList(printed.toString().split(System.lineSeparator())));
  }
}
