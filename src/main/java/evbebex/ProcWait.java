/*
 * Models a simulation process that logs its ID, the simulation time and getMessage(), pauses one
 * real second, and calls activate aimed at its first neighbour. It then calls waitForNextMessage
 * before the next round, where ProcHold calls hold instead.
 */
package evbebex;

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

		public ProcWait (String name, CSSimulation sim, int ID, int[] neighb, double[] timeToN) 
		throws JSimSimulationAlreadyTerminatedException, 
			JSimInvalidParametersException, JSimTooManyProcessesException 

		{
				super (name, sim, ID, neighb, timeToN);
				this.parent = sim;
				this.ID = ID;
				this.neighb = neighb;
				this.timeToN = timeToN;

		}

		protected void csLife() {

      Object lock = new Object();
			try {
					while (true) {

									message ("Process "+ID+" "+parent.getCurrentTime()+" " + getMessage());

                   // pause for a second of real time
                   synchronized(lock){
                      try {
                          // wait requires the monitor of lock, hence the synchronized block; no
                          // code notifies this local object, so the pause ends on the 1000 ms
                          // timeout or an interrupt.
                          lock.wait(1000);
                      } catch (Exception e) {}
                   }

									// Process 3 in Sim1, for example, passes the current time plus
									// 1.0 and neighbour 4.
									activate(parent.getCurrentTime() + timeToN[0], neighb[0], "From process " + ID);
									waitForNextMessage();
					}
                            	 } catch (JSimException e)
				{
	            				e.printStackTrace();
	            				e.printComment(System.err);
                } catch (CSSecurityException es)
          {
            es.printStackTrace();
          }
		}


	}
