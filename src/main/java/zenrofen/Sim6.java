/*
 * Runs simulation program Sim6 with the single ProcHold process 6, aimed at process 7 with time
 * 2.0, starts it at time 0 and calls simulate(100).
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim6 
{

	public static void main(String[] args) 
	{
		CSSimulation sim6 = null;
		try 
		{
			sim6 = new CSSimulation("Sim6", "localhost", 3381);
			int[] neighb = new int[] {7};
			double[] timeToN = new double[] {2.0};
			ProcHold pr6 = new ProcHold("Proc 6", sim6, 6, neighb, timeToN);
			pr6.startAt(0.0, "startAt");

			sim6.message("Running the simulation, please wait ...\n");

			do 
			{
				try 
				{
					// Repeated on a CSRemoteException; the other caught exceptions print their
					// trace and exit with status 1.
					sim6.simulate(100);
					break;
				} catch (CSRemoteException ex) 
				{
					ex.printStackTrace();
				}
			} while (true);
		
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
		} finally 
		{
			sim6.shutdown();
		}
	}
}
