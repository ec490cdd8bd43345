/*
 * Runs simulation program Sim1 with the single ProcHold process 1, aimed at process 3 with time
 * 1.0, starts it at time 0 and calls simulate(100).
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim1 
{
	public static void main(String[] args) 
	{
		CSSimulation sim1 = null;
		try 
		{
			sim1 = new CSSimulation("Sim1", "localhost", 3381);
			int[] neighb = new int[] { 3 };
			double[] timeToN = new double[] { 1.0 };
			ProcHold pr1 = new ProcHold("Proc 1", sim1, 1, neighb, timeToN);
			pr1.startAt(0.0, "startAt");
			
			sim1.message("Running the simulation, please wait ...\n");
			
			do 
			{
				try 
				{
					// Only a CSRemoteException repeats the call; a JSimException or
					// CSSecurityException exits with status 1.
					sim1.simulate(100);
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
		finally {
			sim1.shutdown();
		}
	}
}
