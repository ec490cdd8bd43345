package cz.zcu.fav.kiv.jsim;

import java.io.PrintStream;

/**
* Base of the checked exceptions raised by the simulation engine.
*/
public class JSimException extends Exception {

  /**
  * Constructor.
  *
  * @param message description of the problem
  */
  public JSimException(String message) {
    super(message);
  }

  /**
  * Print the description of the problem.
  *
  * @param stream stream to print to
  */
  public void printComment(PrintStream stream) {
    // Prints the message alone, without the class name or a stack trace.
    stream.println(getMessage());
  }
}
