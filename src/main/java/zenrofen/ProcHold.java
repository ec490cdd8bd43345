/*
 * Models a simulation process that, until an exception ends csLife, logs its ID and the simulation
 * time through message, pauses one real second, calls activate for its first neighbour and then
 * calls hold(25.0).
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSProcess;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

public class ProcHold extends CSProcess {

	private int ID;
	private int[] neighb;
	private double[] timeToN;
	private CSSimulation parent;

	public ProcHold(String name, CSSimulation sim, int ID, int[] neighb,
			double[] timeToN) throws JSimSimulationAlreadyTerminatedException,
			JSimInvalidParametersException, JSimTooManyProcessesException

	{
		super(name, sim, ID, neighb, timeToN);
		this.parent = sim;
		this.ID = ID;
		this.neighb = neighb;
		this.timeToN = timeToN;
	}

	protected void csLife() 
	{
		Object lock = new Object();

		try 
		{
			while (true) 
			
			{
				message("Process " + ID + " " + parent.getCurrentTime());

				// pause for a second of real time
				synchronized (lock) 
				{
					try 
					{
						// Needs the lock's monitor; nothing notifies it, so the pause lasts the
						// 1000 ms timeout unless interrupted.
						lock.wait(1000);
					} 
					catch (Exception e) 
					{
					}
				}

				// Process 5, with neighb {2, 1} and timeToN {1.0, 2.0}, targets process 2 at the
				// current time plus 1.0; later elements are not read.
				activate(parent.getCurrentTime() + timeToN[0], neighb[0],
						"From process " + ID);
				hold(25.0);
			}
		} 
		catch (JSimException e) 
		{
			e.printStackTrace();
			e.printComment(System.err);
		} 
		catch (CSSecurityException es)
		{
			es.printStackTrace();
		}
	}
}
