/*
 * Runs simulation program Sim5 with the single ProcHold process 5, starts it at time 0 and calls
 * simulate(100). Its neighbours are 2 and 1, with times 1.0 and 2.0.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSRemoteException;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;

public class Sim5 
{

	public static void main(String[] args) 
	{
		CSSimulation sim5 = null;
		
		try 
		{
			sim5 = new CSSimulation("Sim5", "localhost", 3381);
			int[] neighb = new int[] { 2, 1 };
			double[] timeToN = new double[] { 1.0, 2.0 };
			ProcHold pr5 = new ProcHold("Proc 5", sim5, 5, neighb, timeToN);
			pr5.startAt(0.0, "startAt");

			sim5.message("Running the simulation, please wait ...\n");
				do 
					{
						try 
						{
							// A CSRemoteException repeats simulate; a JSimException or
							// CSSecurityException ends the program with status 1.
							sim5.simulate(100);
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
			sim5.shutdown();
		}
	}
}
