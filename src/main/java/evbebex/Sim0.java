/*
 * Starts simulation program Sim0 with ProcHold processes 0 and 1 and ProcWait process 2, starts
 * the two ProcHold processes at time 0, and calls simulate(100.0). Neighbour IDs 3 and 4 belong to
 * processes created in Sim1.
 */
package evbebex;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim0 {

	public static void main(String[] args) {
		CSSimulation sim0 = null;
		try {
			sim0 = new CSSimulation("Sim0", "localhost", 3381);
			int[] neighb =  { 2, 4 };
			double[] timeToN = { 2.0, 3.0 };
			ProcHold pr0 = new ProcHold ("Proc 0", sim0, 0, neighb, timeToN);
			// New arrays are built rather than overwriting the old ones, because each process
			// keeps a reference to the array it was given.
			neighb =  new int[] {3};
			timeToN =  new double[] {1.0};
			ProcHold pr1 = new ProcHold ("Proc 1", sim0, 1, neighb, timeToN);
			neighb =  new int[] {3};
			timeToN =  new double[] {3.0};
			ProcWait pr2 = new ProcWait ("Proc 2", sim0, 2, neighb, timeToN);
			pr0.startAt(0.0, "startAt");
			pr1.startAt(0.0, "startAt");
      sim0.message("Running the simulation, please wait.\n");
      do{
        try {
          // A CSRemoteException repeats the call; only a normal return reaches break.
          sim0.simulate(100.0);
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
		} catch(CSSecurityException es) {
			es.printStackTrace();
			System.exit(1);
		} finally {
			sim0.shutdown();
		}
	}
 	
		
}
