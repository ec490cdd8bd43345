package cz.zcu.fav.kiv.cs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Thread that manage especial connection to given client (simulation).
 *
 * <p>Title: JSIM Simulation Library</p>
 * <p>Description: JSIM is java simulation library based on process interaction approach
 * (similar to SIMULA, SIMPLE++, etc.). </p>
 */
public class CSServerThread extends Thread {
  /** ID of connected simulation model */
  private int ID;
  /** Client socket */
  private Socket client;
  /** Stream for receiving data from client */
  private BufferedReader in;
  /** Reference to array of output streams of all other simulations */
  private PrintWriter[] outs;
  /** Pointer to server */
  private CSServer server;

  /**
  * Constructor. Connect simulation model to client.
  *
  * @param ID integer - ID of simulation model
  * @param client Socket - connected client
  * @param server CSServer - connected server
  */
  public CSServerThread(int ID, Socket client, CSServer server) {
    // The constructor runs on the accepting thread. Registering outs[ID] here, before start(),
    // lets other client threads forward messages to this client right away.
    try {
      this.ID = ID;
      this.server = server;
      this.client=client;

      // outs is the server's shared array, so each thread writes only its own slot, outs[ID].
      outs = server.getOuts();
      in = new BufferedReader(new InputStreamReader(client.getInputStream()));
      // Autoflush sends every println at once. Peers wait for these lines, so a buffered message
      // would stall them.
      outs[ID] = new PrintWriter(client.getOutputStream(), true);

      // Output message for server operator
      System.out.println("Submodel "+ID+" connected.");

      // Send necessary  basic information to client
      outs[ID].println("*CS*;5;"+ID+";"+server.numberOfProc+";"+server.numberOfSimul+";"+server.timeWindow);

    } catch (Exception e){
      // Any failure while setting up a client ends the whole server process.
      e.printStackTrace();
      System.exit(1);
    }
  }

  /**
  * The client, who is calling for a new internal process, is asking for list of external processes
  * and distance matrix.
  * This method creates a <code>CSProcess</code> object in the server (CSServerProcInfo).
  * Then this object is added into cache used for creating a list of "distant" processes.
  *
  * @param line data received from client
  */
  private final void readDistance(String line) {
    String s;
    // Expected form is "pID;autoID;rest", e.g. "7;3;..." gives pID 7 and autoID 3. rest is cached
    // after the new CSID prefix.
    int x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int pID = Integer.valueOf(s).intValue();
    x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int autoID = Integer.valueOf(s).intValue();
    // Server - calculate and send response
    // Another ID for another process on another simulation
    int CSID = server.getIDForCSProc();
    // caching (fill the external processes cache list)
    server.cacheAdd(CSID+";"+line);
    // create a link information record and make these two IDs be responsible to one.
    server.procInfoPut(pID, ID, autoID, CSID);
      // Last request - calculate matrix of distances
    if (CSID+1 == server.numberOfProc) {
      // Runs once, when the last of numberOfProc registrations arrives (CSIDs 0..numberOfProc-1;
      // with 4 processes, at CSID 3). run() holds the server lock, so allocating the ID and this
      // check happen together across all client threads.
      server.fillMatrix();
      server.calculateMatrix();
      server.printMatrix();

      //... and send it to demanding simulations
      server.sendDistances();
    }
  }

  /**
  * Return given safe times to the server and check if simulation does not finish.
  *
  * @param line contain safe times for all running simulations
  */
  private void readSafeTimes(String line) {
    // safe times for all other simulations
    for (int i=0; i<server.numberOfSimul-1; i++) {
      // There are numberOfSimul values. Every value but the last ends with ';', and the last is
      // read from what remains, e.g. "5.0;6.5;7.0" for three simulations.
      int x = line.indexOf(";");
      String s = line.substring(0, x);
      line = line.substring(x+1);

      // Fills row ID of the server's safe-time table.
      server.setSafeT(ID, i, Double.valueOf(s).doubleValue());
    }
    server.setSafeT(ID, server.numberOfSimul-1, Double.valueOf(line).doubleValue());

    // Add countOfWaiting for given simulation
    server.incCounterForTime(ID);
  }

  /**
  * Run of this thread. Listen socket, read data from server and invoke appropriate methods.
  */
  public void run() {
    try {
      String line, s;
      int type;
      int x;

      while (true) {
        // Receive simple message
        line = in.readLine();

        // End of stream becomes an IOException, so the outer handler reports the error and closes
        // the socket.
        if (line == null) {
          throw new IOException("Submodel "+ID+" has closed its connection.");
        }

        x = line.indexOf(";");
        if (x < 0) {
          System.err.println("Received message from strange client.");
          continue;
        }
        // s keeps the ';', so HEAD is compared with its separator included.
        s = line.substring(0, x+1);
        line = line.substring(x+1);
        // authentication test
        if (!s.equals(CSConst.HEAD)) {
          System.err.println("Received message from strange client.");
          continue;
        }

/*  Types of messages :
 *** -1 - simulation(process) is finished
 *** 0 - new safe times (always cycling request-response management)
 *** 1 - send message
 *** 2 - new process ID
 *** 3 - increase semaphore of counter of waiting processes (management for master-slave NTW)
 *** 4 - cancel message
*/

        try {
          // Message type reading
          x = line.indexOf(';');
          s = line.substring(0, x);
          line = line.substring(x+1);
          type = Integer.valueOf(s).intValue();

          switch (type) {
            case CSConst.FINISH:
              simFinished();
              // FINISH ends the thread here, and simFinished closes the socket itself.
              return;
            case CSConst.SAFE_TIME:
              readSafeTimes(line);
              break;
            case CSConst.MESSAGE:
              sendMessage(line);
              break;
            case CSConst.DISTANCE:
              // Under the server lock, because readDistance allocates IDs and may trigger the
              // matrix step.
              synchronized (server) { readDistance(line); }
              break;
            case CSConst.WAITING:
              server.incCounterOfWaiting(ID);
              break;
            case CSConst.CANCEL:
              sendCancel(line);
              break;
            default:
              System.err.println("\nWrong message from client ... check net traffic!!!\n");
              // An unknown type ends the whole server, not just this client.
              System.exit(1);
          }
        } catch (NumberFormatException e) {
          // A malformed message is reported and skipped, and the loop goes on reading.
          System.err.println("Malformed message from submodel "+ID+".");
        } catch (IndexOutOfBoundsException e) {
          System.err.println("Malformed message from submodel "+ID+".");
        }
      }
    } catch (IOException e){
      // The other simulations are told about this client's failure before its socket is closed.
      server.sendERROR(ID);
      try { client.close(); } catch (IOException ex) {}
      return;
    }
  }

  /**
  * Send a cancel message to appropriate process.
  *
  * @param line String - recipient and a message to that process
  */
  private final void sendCancel(String line)
  {
    String s;
    // Expected form is "target;source;rest". rest is forwarded unchanged.
    int x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int targetProc = Integer.valueOf(s).intValue();
    x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int sourceProc = Integer.valueOf(s).intValue();

    // find internal ID of demanded recipient
    CSServerProcInfo procI = server.getProcInfo(targetProc);

    // A cancel for an unknown process is dropped, and the sender gets no reply.
    if (procI == null) {
      System.err.println("Process "+sourceProc+"wants to cancel absent process: "+targetProc);
      return;
    }

    // lock keeps the finishing simulation from dropping its stream between the test and the use
    synchronized (server) {
      if (outs[procI.simID] != null)
      {      // and forward message with his INTERNAL ID
        outs[procI.simID].println("*CS*;4;"+procI.procID+";"+line);
      }
    }
  }

  /**
  * Send message to an other simulation model.
  *
  * @param line String - recipient and a message to that process
  */
  private final void sendMessage(String line) {
    String s;
    // recover message form
    int x = line.indexOf(";");
    // Expected form is "target;rest". Only the target is parsed; rest is forwarded unchanged.
    s = line.substring(0, x);
    line = line.substring(x+1);
    // target process
    int targetProc = Integer.valueOf(s).intValue();

    // lock saves results of server listing...
    synchronized (server) {
      // find internal ID of demanded recipient
      CSServerProcInfo procI = server.getProcInfo(targetProc);

      // Returning here also releases the server lock.
      if (procI == null) {
        System.err.println("Message for absent process: "+targetProc);
        return;
      }

      if (outs[procI.simID] != null)
      {      // and forward message with his INTERNAL ID
        outs[procI.simID].println("*CS*;1;"+procI.procID+";"+line);
      }
    }
  }

  /**
  * Simulation is finished, so process of closing submodel is started.
  * If all simulation are finished simulation server is also finished.
  * If one is missing new connection can be called.
  */
  private final void simFinished() {
    synchronized (server) {
      try {
        // Closing the socket and clearing outs[ID] under the server lock means senders either
        // finish first or see null and skip this client.
        client.close();
        outs[ID] = null;

        for (int i = 0; i < server.numberOfSimul; i++) {
          // An infinite safe time means this simulation no longer limits how far the others may
          // advance.
          server.setSafeT(ID, i, Double.POSITIVE_INFINITY);
        }
        System.out.println("Simulation number "+ID+" has finished.");
        server.incCounterOfFinished();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
