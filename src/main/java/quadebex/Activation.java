package quadebex;

public class Activation implements Comparable
{
  private String message;
  private double when;

  /** constructor of class */
  public Activation(double when, String message)
  {
    this.when = when;
    this.message = message;
  }

  /** implementation of interface Comparable */
  public int compareTo(Object o)
  {
    // Orders activations by time only, so two activations at the same time compare equal whatever
    // their messages.
    double oWhen = ((Activation)o).getWhen();
    if (when < oWhen) return -1;
    if (when > oWhen) return 1;
    return 0;
  }

  /** returns text message associated with activation */
  public String getMessage()
  {
    return message;
  }

  /** returns time of activation */
  public double getWhen()
  {
    return when;
  }
}
