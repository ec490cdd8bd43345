package cz.zcu.fav.kiv.cs;

/**
 * Calendar entry that activates process ID at the given time, carrying a message and the sender's
 * ID.
 */
public class CSCalendarEvent implements Comparable {

	private final int ID;		// ID of the process, that will be activated
	private final int fromWho;		// ID of the process, that is sending message
	private final String message;
	private final double time;


	public CSCalendarEvent(double time, int ID, String message, int fromWho) {
		this.ID = ID;
		this.message = message;
		this.time = time;
		this.fromWho = fromWho;
	}


	/**
	 * Orders by time only, so events with equal time compare as 0 whatever their ID or message;
	 * the cast fails for any non-event argument.
	 */
	public int compareTo(Object o) {  // for sorting, the one with smaller time will be first

		double ot = ((CSCalendarEvent)o).getTime();

		if(this.time < ot) return -1;
		else if(this.time > ot ) return 1;
		else return 0;
	}


	public int getFromWho() {
		return this.fromWho;
	}

	public int getID() {
		return this.ID;
	}

	public String getMessage() {
		return this.message;
	}

	public double getTime() {
		return this.time;
	}

}
