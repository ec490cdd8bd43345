package cz.zcu.fav.kiv.cs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
* CSServer run as a child JVM on a free loopback port, as a user starts it, and the submodels run
* as the examples' main methods run them.
*/
class ServerChild {
  /** Port the server listens on */
  final int port;
  private final Process process;
  private final BufferedReader in;
  private final StringBuffer output = new StringBuffer();

  /**
  * Start the server and wait until it listens.
  *
  * @param processes number of processes
  * @param simulations number of simulations
  */
  ServerChild(int processes, int simulations) throws Exception {
    // Port 0 lets the system pick a free port; it is closed again so the child server can bind it.
    ServerSocket free = new ServerSocket(0);
    port = free.getLocalPort();
    free.close();
    // Runs the child on the same Java installation as the tests.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The class path is relative to the working directory, so tests must run from the project
    // root; standard error is merged so one reader sees all the server prints.
    process = new ProcessBuilder(java, "-cp", new File("target/classes").getAbsolutePath(),
      "cz.zcu.fav.kiv.cs.CSServer", "" + port, "" + processes, "" + simulations, "1.0")
      .redirectErrorStream(true).start();
    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
    String line;
    // Every line is kept for failure messages and output().
    while ((line = in.readLine()) != null) {
      output.append(line).append('\n');
      // Returns once the server reports it listens; end of stream first means it quit.
      if (line.indexOf("waiting for connections") >= 0) {
        return;
      }
    }
    throw new IllegalStateException("Server did not start:\n" + output);
  }

  /**
  * Wait until the server ends itself.
  *
  * @return exit code of the server
  */
  int waitFor() throws Exception {
    // Kills the server if it has not ended within 60 seconds.
    if (!process.waitFor(60, TimeUnit.SECONDS)) {
      process.destroyForcibly();
      throw new IllegalStateException("Server did not end:\n" + output);
    }
    String line;
    // After exit the rest of its output is drained, so output() includes its last lines.
    while ((line = in.readLine()) != null) {
      output.append(line).append('\n');
    }
    return process.exitValue();
  }

  /** Everything the server has printed so far */
  String output() {
    return output.toString();
  }

  /** End the server if a test has left it running */
  void destroy() {
    // Called from finally; has no effect on a server that has already ended.
    process.destroyForcibly();
  }

  /**
  * Simulate every submodel in a thread of its own until the given time; a CSRemoteException is
  * kept and the simulation goes on, as the examples' main methods do. All are shut down then.
  *
  * @param sims submodels with their processes created
  * @param maxTime maximal time
  * @return the CSRemoteExceptions thrown
  */
  static List simulate(final CSSimulation[] sims, final double maxTime) throws Exception {
    final List remote = Collections.synchronizedList(new ArrayList());
    final List failures = Collections.synchronizedList(new ArrayList());
    Thread[] threads = new Thread[sims.length];
    for (int i = 0; i < sims.length; i++) {
      final CSSimulation sim = sims[i];
      threads[i] = new Thread() {
        public void run() {
          try {
            // A CSRemoteException is recorded and simulate() is called again with the same
            // maxTime, until it returns normally.
            while (true) {
              try {
                sim.simulate(maxTime);
                break;
              } catch (CSRemoteException e) {
                remote.add(e);
              }
            }
          } catch (Throwable t) {
            // Any other throwable ends this submodel; the first one is rethrown to the test below.
            failures.add(t);
          } finally {
            // Shut down in every case, so process threads parked in this submodel end.
            sim.shutdown();
          }
        }
      };
      threads[i].start();
    }
    for (int i = 0; i < threads.length; i++) {
      // Up to two minutes per submodel.
      threads[i].join(120000);
      if (threads[i].isAlive()) {
        throw new IllegalStateException("Submodel " + i + " did not reach time " + maxTime);
      }
    }
    if (!failures.isEmpty()) {
      throw new IllegalStateException("Submodel failed", (Throwable)failures.get(0));
    }
    return remote;
  }
}
