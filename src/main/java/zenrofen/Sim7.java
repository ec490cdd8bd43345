/*
 * Runs simulation program Sim7 with the single ProcWait process 7, aimed at process 3 with time
 * 2.0, and calls simulate(100) with no startAt call.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim7 {

	public static void main(String[] args)
	{
		CSSimulation sim7 = null;
		try 
		{

			sim7 = new CSSimulation("Sim7", "localhost", 3381);
			int[] neighb = new int[] { 3 };
			double[] timeToN = new double[] { 2.0};
			ProcWait pr7 = new ProcWait("Proc 7", sim7, 7, neighb, timeToN);

			sim7.message("Running the simulation, please wait ...\n");
			do 
			{
				try 
				{
				// Retried after each CSRemoteException until it returns.
				sim7.simulate(100);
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
		} finally
		{
			sim7.shutdown();
		}
	}
}
