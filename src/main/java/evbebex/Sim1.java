/*
 * Runs simulation program Sim1 with two ProcWait processes: 3, aimed at 4 with time 1.0, and 4,
 * aimed at 7 with time 4.0. It then calls simulate(100.0), and neither process gets a startAt call
 * here.
 */
package evbebex;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim1 {

	public static void main(String[] args) {
		CSSimulation sim1 = null;
		try {
			sim1 = new CSSimulation("Sim1", "localhost", 3381);
			int[] neighb =  new int[] {4};
			double[] timeToN =  new double[] {1.0};
			ProcWait pr3 = new ProcWait ("Proc 3", sim1, 3, neighb, timeToN);
			neighb =  new int[] {7};
			timeToN =  new double[] {4.0};
			ProcWait pr4 = new ProcWait ("Proc 4", sim1, 4, neighb, timeToN);
      sim1.message("Running the simulation, please wait.\n");
      do{
        try {
          // Retried after every CSRemoteException until it returns normally; a JSimException ends
          // the program with status 1.
          sim1.simulate(100.0);
          break;
        }catch (CSRemoteException ex)
        {
          ex.printStackTrace();
        }
      } while(true);
		} catch(JSimException e) {
			e.printStackTrace();
			e.printComment(System.err);
			System.exit(1);
		} finally {
			sim1.shutdown();
		}
	}
 	
		
}
