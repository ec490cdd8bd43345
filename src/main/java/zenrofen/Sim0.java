/*
 * Runs simulation program Sim0 holding only ProcHold process 0, whose neighbours are 2 and 4 with
 * times 2.0 and 3.0. It starts the process at time 0 and calls simulate(100).
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim0 
{
	public static void main(String[] args) 
	{
		CSSimulation sim0 = null;
		try 
		{
			sim0 = new CSSimulation("Sim0", "localhost", 3381);
			int[] neighb = new int[] { 2, 4 };
			double[] timeToN = new double[] { 2.0, 3.0 };
			ProcHold pr0 = new ProcHold("Proc 0", sim0, 0, neighb, timeToN);
			pr0.startAt(0.0, "startAt");
		
			sim0.message("Running the simulation, please wait ...\n");

			do 
			{
				try 
				{
					// Retried after each CSRemoteException; a normal return leaves the loop
					// through break.
					sim0.simulate(100);
					break;
				}
				catch (CSRemoteException ex) 
				{
					ex.printStackTrace();
				}
			}while (true);
		} 

		catch (JSimException e) 
		{
			e.printStackTrace();
			e.printComment(System.err);
			System.exit(1);
		} 
		catch (CSSecurityException es) 
		{
			es.printStackTrace();
			System.exit(1);
		} 
		finally 
		{
			sim0.shutdown();
		}
	}
	
}
