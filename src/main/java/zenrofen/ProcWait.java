/*
 * Models a simulation process that, in a loop ended only by an exception, logs its ID, the
 * simulation time and getMessage(), and pauses one real second. It then calls activate for its
 * first neighbour and calls waitForNextMessage before the next round.
 */
package zenrofen;

import cz.zcu.fav.kiv.cs.CSProcess;
import cz.zcu.fav.kiv.cs.CSSecurityException;
import cz.zcu.fav.kiv.cs.CSSimulation;
import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

public class ProcWait extends CSProcess {

	private int ID;
	private int[] neighb;
	private double[] timeToN;
	private CSSimulation parent;

	public ProcWait(String name, CSSimulation sim, int ID, int[] neighb,
			double[] timeToN) throws JSimSimulationAlreadyTerminatedException,
			JSimInvalidParametersException, JSimTooManyProcessesException {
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
				message("Process " + ID + " " + parent.getCurrentTime() + " "
						+ getMessage());

				// pause for a second of real time
				synchronized (lock)
				{
					try 
					{
						// The synchronized block is required for wait; nothing notifies this local
						// object.
						lock.wait(1000);
					}
					catch (Exception e) 
					{
					}
				}

				// Both arrays need at least one element; process 4 passes the current time plus
				// 4.0 and neighbour 7.
				activate(parent.getCurrentTime() + timeToN[0], neighb[0],
						"From process " + ID);
				waitForNextMessage();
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
