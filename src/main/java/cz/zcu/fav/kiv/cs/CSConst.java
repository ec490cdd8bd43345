/*
 * Constants shared by processes and the server: line framing, markers standing in for null or
 * empty messages, and message type codes.
 */
package cz.zcu.fav.kiv.cs;

public class CSConst {

	public static final String HEAD = "*CS*;";
	public static final String MARK = ";";
	public static final String NULLMSG = "*CSNullMsg*";		// client message is null
	public static final String SHORTMSG = "*CSShortMsg*";	// client message is ""
	public static final String ALL = "*CSAll*";				// all processes from all other simulations

	public static final double NEVER = -1;
	/**
	 * Type codes follow HEAD in each line, so a distance line begins "*CS*;2;".
	 */
	public static final int SAFE_TIME = 0;
	public static final int MESSAGE = 1;
	public static final int DISTANCE = 2;
	public static final int WAITING = 3;
	public static final int CANCEL = 4;
	public static final int BEGINNING = 5;

	public static final int NOONE = -666666;
	public static final int FINISH = -1;
	public static final int ERROR = -2;

}
