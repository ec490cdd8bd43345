package cz.zcu.fav.kiv.jsim;

/**
* The called method is not supported.
*/
public class JSimMethodNotSupportedException extends JSimException {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimMethodNotSupportedException(String message) {
    // A subclass of JSimException, so a catch of JSimException also takes it.
    super(message);
  }
}
