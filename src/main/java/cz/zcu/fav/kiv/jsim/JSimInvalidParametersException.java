package cz.zcu.fav.kiv.jsim;

/**
* A parameter of a call has an invalid value.
*/
public class JSimInvalidParametersException extends JSimException {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimInvalidParametersException(String message) {
    // JSimProcess.activate() throws this for a time before the current simulation time.
    super(message);
  }
}
