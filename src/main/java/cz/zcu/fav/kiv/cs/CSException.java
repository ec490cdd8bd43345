/*
 * Checked exception base for the CS package, carrying only a message.
 */
package cz.zcu.fav.kiv.cs;

public class CSException extends Exception{

	public CSException(String msg) {
		super(msg);
	}
}
