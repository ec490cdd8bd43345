package cz.zcu.fav.kiv.jsim;

/**
* The simulation has already been shut down.
*/
public class JSimSimulationAlreadyTerminatedException extends JSimException {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimSimulationAlreadyTerminatedException(String message) {
    // addProcess() throws this after shutdown(), so no JSimProcess can be constructed in that
    // simulation.
    super(message);
  }
}
