package cz.zcu.fav.kiv.cs;

/** Exception that informs others about simulation's end of life. <p>
 * 
 *
 */
public class CSRemoteException extends CSException{
	
	private final int ID;
	
	/**
	 * ID must be a decimal integer string, else NumberFormatException.
	 */
	public CSRemoteException(String ID){
		
		super("ERROR in simulation number " + ID);
		this.ID = Integer.valueOf(ID).intValue();
	}
	
	
	public int getID(){
		
		return ID;
	}
	
}
