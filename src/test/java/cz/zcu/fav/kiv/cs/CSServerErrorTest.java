/*
 * Talks to a CSServer child partly through raw sockets that send its protocol lines by hand, to
 * check how it handles a submodel that goes away: the other submodel gets one CSRemoteException
 * for it and simulates on, and a vote from a round already completed is not taken back. Each test
 * expects the server to end by itself with exit code 0.
 */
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

  /** A submodel as the server sees it: its socket, registered with one process */
  static class Submodel {
    final Socket socket;
    final BufferedReader in;
    final PrintWriter out;

    Submodel(int port, int process, int neighbour) throws Exception {
      socket = new Socket("localhost", port);
      // A ten-second read timeout makes a reply the server never sends fail the test instead of
      // hanging it.
      socket.setSoTimeout(10000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintWriter(socket.getOutputStream(), true);
      // The first line the server sends is read and dropped before the registration line, which
      // carries the process and neighbour numbers and the distance 1.0.
      in.readLine();
      out.println(CSConst.HEAD + CSConst.DISTANCE + ";" + process + ";0;1;" + neighbour + ";1.0");
    }
  }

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
            // The reply after registration is kept so the test can check its prefix once the
            // socket is closed.
            closed.add(in.readLine());
            socket.close();
          } catch (Exception e) {
            closed.add(e.toString());
          }
        }
      };
      other.start();

      // simulate keeps each CSRemoteException and lets sim0 go on to 3.0; exactly one is expected,
      // for submodel 1.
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

  @Test
  public void voteOfACompletedRoundIsNotWithdrawnAtAnError() throws Exception {
    ServerChild server = new ServerChild(3, 3);
    try {
      Submodel a = new Submodel(server.port, 0, 1);
      Submodel b = new Submodel(server.port, 1, 2);
      Submodel c = new Submodel(server.port, 2, 0);
      // Each submodel reads one line after registering, as the thread in the first test does,
      // before any vote is sent.
      a.in.readLine();
      b.in.readLine();
      c.in.readLine();
      // a and b wait for the others; a message to their own process shows the vote was read
      a.out.println("*CS*;3;");
      a.out.println("*CS*;1;0;1.0;0;x");
      assertEquals("*CS*;1;0;1.0;0;x", a.in.readLine());
      b.out.println("*CS*;3;");
      b.out.println("*CS*;1;1;1.0;1;x");
      assertEquals("*CS*;1;0;1.0;1;x", b.in.readLine());
      // c finishing completes the round; then a dies
      c.out.println("*CS*;-1;");
      assertEquals("*CS*;3;", a.in.readLine());
      assertEquals("*CS*;3;", b.in.readLine());
      a.socket.close();
      assertEquals("*CS*;-2;0", b.in.readLine());
      // b votes alone after a has gone and still gets the reply that completes the round, then
      // ends, and the server is expected to exit with 0.
      b.out.println("*CS*;3;");
      assertEquals("*CS*;3;", b.in.readLine());
      b.out.println("*CS*;-1;");
      assertEquals(0, server.waitFor());
    } finally {
      server.destroy();
    }
  }
}
