/*
 * Runs simulation program Sim2 with the single ProcWait process 2, aimed at process 3 with time
 * 3.0, and calls simulate(100); the process gets no startAt call here.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim2 
{

	public static void main(String[] args) 
	{
		CSSimulation sim2 = null;
		try 
		{
			sim2 = new CSSimulation("Sim2", "localhost", 3381);
			int[] neighb = new int[] {3};
			double[] timeToN = new double[] {3.0};
			ProcWait pr2 = new ProcWait("Proc 2", sim2, 2, neighb, timeToN);

			sim2.message("Running the simulation, please wait ...\n");
			do 
				{
					try 
					{
						// Retried until it returns without a CSRemoteException; a JSimException
						// exits with status 1.
						sim2.simulate(100);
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
			sim2.shutdown();
		}
	}
}
