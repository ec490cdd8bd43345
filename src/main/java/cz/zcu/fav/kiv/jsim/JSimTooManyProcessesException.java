package cz.zcu.fav.kiv.jsim;

/**
* The simulation cannot take more processes.
*/
public class JSimTooManyProcessesException extends JSimException {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimTooManyProcessesException(String message) {
    // A subclass of JSimException, so a catch of JSimException also takes it.
    super(message);
  }
}
