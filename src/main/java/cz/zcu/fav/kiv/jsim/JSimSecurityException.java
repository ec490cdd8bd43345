package cz.zcu.fav.kiv.jsim;

/**
* A process breaks the rules of activation or of handing control back.
*/
public class JSimSecurityException extends JSimException {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimSecurityException(String message) {
    // Thrown for activating a scheduled, running or ended process and for hold() or passivate()
    // from a foreign thread.
    super(message);
  }
}
