/*
 * Models a simulation process that repeats one cycle: it logs its ID and the current simulation
 * time through message, pauses one real second, calls activate aimed at its first neighbour, then
 * calls hold(25.0). The constructor hands every setting to CSProcess and keeps references to them
 * for csLife.
 */
package evbebex;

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

		public ProcHold (String name, CSSimulation sim, int ID, int[] neighb, double[] timeToN) 
		throws JSimSimulationAlreadyTerminatedException, JSimInvalidParametersException, JSimTooManyProcessesException 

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
					// The loop has no exit condition, so csLife returns only when a JSimException
					// or CSSecurityException escapes it.
					while (true) {

									message ("Process "+ID+" "+parent.getCurrentTime());

                   // pause for a second of real time
                   synchronized(lock){
                      try {
                          lock.wait(1000);
                      } catch (Exception e) {}
                   }

									// Index 0 of both arrays is read, so each needs at least one
									// element; process 0 in Sim0 at time 0 calls activate(2.0, 2,
									// "From process 0").
									activate(parent.getCurrentTime() + timeToN[0], neighb[0], "From process " + ID);
									hold(25.0);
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
