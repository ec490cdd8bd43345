package cz.zcu.fav.kiv.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evbebex.ProcHold;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CSServerErrorTest {

  @Test
  public void closedSubmodelIsReportedAndTheOtherGoesOn() throws Exception {
    final ServerChild server = new ServerChild(2, 2);
    try {
      CSSimulation sim = new CSSimulation("Sim0", "localhost", server.port);
      new ProcHold("Proc 0", sim, 0, new int[] {1}, new double[] {1.0}).startAt(0.0, "startAt");
      final List closed = Collections.synchronizedList(new ArrayList());
      // submodel 1 registers process 1 as a CSProcess does, reads its distances and closes
      Thread other = new Thread() {
        public void run() {
          try {
            Thread.sleep(500);
            Socket socket = new Socket("localhost", server.port);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            in.readLine();
            out.println(CSConst.HEAD + CSConst.DISTANCE + ";1;0;1;0;1.0");
            closed.add(in.readLine());
            socket.close();
          } catch (Exception e) {
            closed.add(e.toString());
          }
        }
      };
      other.start();

      List remote = ServerChild.simulate(new CSSimulation[] {sim}, 3.0);
      other.join();
      assertTrue(closed.toString(), ((String)closed.get(0)).startsWith("*CS*;2;0;"));
      assertEquals(1, remote.size());
      assertEquals(1, ((CSRemoteException)remote.get(0)).getID());
      assertEquals(0, server.waitFor());
      assertTrue(server.output(), server.output().indexOf("ERROR in simulation number 1") >= 0);
    } finally {
      server.destroy();
    }
  }
}
