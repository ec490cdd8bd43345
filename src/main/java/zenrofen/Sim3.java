/*
 * Runs simulation program Sim3 with the single ProcWait process 3, aimed at process 4 with time
 * 1.0, and calls simulate(100); no startAt is called for it here.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim3 
{
	public static void main(String[] args) 
	{
		CSSimulation sim3 = null;
		try 
		{
		    sim3 = new CSSimulation("Sim3", "localhost", 3381);
		    int[] neighb = new int[] {4};
		    double[] timeToN = new double[] {1.0};
			ProcWait pr3 = new ProcWait ("Proc 3", sim3, 3, neighb, timeToN);
			sim3.message("Running the simulation, please wait ...\n");
				do {
				try 
				{
					// A CSRemoteException loops back to this call; a normal return breaks out.
					sim3.simulate(100);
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
			sim3.shutdown();
		}
	}
}
