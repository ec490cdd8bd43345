/*
 * Runs simulation program Sim4 with the single ProcWait process 4, aimed at process 7 with time
 * 4.0, and calls simulate(100) without a startAt call.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim4 
{

	public static void main(String[] args) 
	{
		CSSimulation sim4 = null;
		try 
		{
			sim4 = new CSSimulation("Sim4", "localhost", 3381);
			int[] neighb = new int[] { 7};
			double[] timeToN = new double[] { 4.0};
			ProcWait pr4 = new ProcWait ("Proc 4", sim4, 4, neighb, timeToN);

			sim4.message("Running the simulation, please wait ...\n");

			do {
					try 
						{
							// Repeated after each CSRemoteException and left through break on a
							// normal return.
							sim4.simulate(100);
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
		finally 
		{
			sim4.shutdown();
		}
	}
}
