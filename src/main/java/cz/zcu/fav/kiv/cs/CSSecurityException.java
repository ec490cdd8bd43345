package cz.zcu.fav.kiv.cs;

/** Exception that throws security violations in CS brands <p>
 * 
 *
 */
public class CSSecurityException extends CSException{
	
	/**
	 * Raised when a process breaks the activation or start rules.
	 */
	public CSSecurityException(String message){
		
		super(message);
	}
	
}
