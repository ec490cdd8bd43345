/*
 * Runs simulation program Sim2 with ProcHold processes 5 and 6, both started at time 0, and
 * ProcWait process 7, then calls simulate(100.0). Process 5 is aimed at process 2 in Sim0, process
 * 6 at 7, and process 7 at 3 in Sim1.
 */
package evbebex;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim2 {

	public static void main(String[] args) {
		CSSimulation sim2 = null;
		try {
			sim2 = new CSSimulation("Sim2", "localhost", 3381);
			int[] neighb =  { 2, 1 };
			double[] timeToN = {1.0, 2.0 };
			ProcHold pr5 = new ProcHold ("Proc 5", sim2, 5, neighb, timeToN);
			neighb =  new int[] {7};
			timeToN =  new double[] {2.0};
			ProcHold pr6 = new ProcHold ("Proc 6", sim2, 6, neighb, timeToN);
			neighb =  new int[] {3};
			timeToN =  new double[] {2.0};
			ProcWait pr7 = new ProcWait ("Proc 7", sim2, 7, neighb, timeToN);
			// Here startAt receives null as its second argument, where the other programs pass the
			// text "startAt".
			pr5.startAt(0.0, null);
			pr6.startAt(0.0, null);
      sim2.message("Running the simulation, please wait.\n");
      do{
        try {
          // A CSRemoteException loops back to retry this call.
          sim2.simulate(100.0);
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
			sim2.shutdown();
		}
	}
 	
		
}
