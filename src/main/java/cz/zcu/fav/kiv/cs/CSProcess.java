package cz.zcu.fav.kiv.cs;

import cz.zcu.fav.kiv.jsim.JSimException;
import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimProcess;
import cz.zcu.fav.kiv.jsim.JSimSecurityException;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

import java.io.PrintWriter;
import java.util.HashMap;

/** Serves as a driver for CS processes. <p>
 * 
 * 
 */
public class CSProcess {

	private final int ID;					// general ID ... known everywhere ... used for activation
	private final int autoID;				// encoded ID ... only for this simulation ... given by server
	
	private int fromWho;
	private String message;
	
	private final PrintWriter out; 			// Output stream

	protected CSSimulation parent;
	private final Shadow shadow;
	
	private final HashMap timesToNeighbours;
	

	
	// Constructor
	// SYNCHONNY - CS, kde deklarace = prace se strukturou v parent
	public CSProcess(
			String name,					// jmeno procesu
			CSSimulation parent,
			int ID,							// ID procesu
			int[] neighbours,				// pole s ID sousedu
			double[] timeToNeighbour		// pole s casy potrebnymi na posilani zprav k neighbours
			)
	throws JSimSimulationAlreadyTerminatedException, JSimInvalidParametersException, JSimTooManyProcessesException{
		
		this.ID = ID;						// general ID
		this.parent = parent;
		this.out = parent.getOut();
		this.shadow = new Shadow(this, name, parent);
		
		timesToNeighbours = new HashMap();
	

		// Registration and the DISTANCE line are done under the parent lock, so the process cannot
		// be activated before the server knows it.
		synchronized(parent){			// to prevent from activating process before it has identified itself, so the next printing won't make trouble

			// ask for encoded ID & insert itself into HashMap for further use in this simulation
			autoID = parent.getIDForCSProc();
			parent.addInternal(ID, this);
	
			// send neighbours info to the server
			String s = CSConst.HEAD + CSConst.DISTANCE + CSConst.MARK + ID + CSConst.MARK + autoID + CSConst.MARK + neighbours.length;
	
			// neighbours and timeToNeighbour must have the same length; a shorter time array
			// throws ArrayIndexOutOfBoundsException.
			for(int i = 0; i < neighbours.length; i++ ){
				s = s + CSConst.MARK + neighbours[i] + CSConst.MARK + timeToNeighbour[i];
				timesToNeighbours.put(new Integer(neighbours[i]), new Double(timeToNeighbour[i]));
			}
	
			out.println(s);

		}
	}


	/**
	 * Only neighbours may be activated, and no sooner than now plus the link time, e.g. now 10
	 * with link 1.5 allows when >= 11.5.
	 */
	protected final void activate(double when, int who, String message) throws CSSecurityException{
		
		if(!timesToNeighbours.containsKey(new Integer(who))) throw new CSSecurityException("You are trying to activate process, which you are not allowed to.");
		else if(when < getCorrectTime(who)) throw new CSSecurityException("Attempting to activate neighbour at wrong time");
		else{

			if(parent.isInternal(who)){			// destination process is in the same simulation
				int internalID = parent.getInternalProcID(who);
				parent.addToCSCalTemp(when, internalID, message, ID);
			}
			else{								// destination process is in another simulation
				// Encoded only for the server line; internal delivery keeps null or "" as given.
				if(message == null) message = CSConst.NULLMSG;
				else if(message.equals("")) message = CSConst.SHORTMSG;

				// send message to server
				out.println(CSConst.HEAD + CSConst.MESSAGE + CSConst.MARK + who + CSConst.MARK + when + CSConst.MARK + ID + CSConst.MARK + message);
			}
	  }
	}


	protected final void activate(double when, int who) throws CSSecurityException{

		activate(when, who, null);
	}


	/**
	 * Message and sender are stored before activation so the woken process reads them in csLife.
	 */
	final void activateShadow(double when, String message, int fromWho){
		
		try{
			setMessage(message);
			setFromWho(fromWho);
			shadow.activate(when);
		}
		catch(JSimException e){
			e.printStackTrace();
			e.printComment(System.err);
		}
	}


	/**
	 * No neighbour or time check is done here, unlike activate.
	 */
	protected final void cancel(int who, String message){

		if(parent.isInternal(who)){				// destination process is in the same simulation
			int internalID = parent.getInternalProcID(who);
			parent.addToCancel(internalID, encode(message));
		}
		else{									// destination process is in another simulation
			if(message == null) message = CSConst.NULLMSG;
			else if(message.equals("")) message = CSConst.SHORTMSG;

			out.println(CSConst.HEAD + CSConst.CANCEL + CSConst.MARK + who + CSConst.MARK + ID + CSConst.MARK + message);
		}
	}


	/**
	 * ALL asks for every pending message from this process to who to be cancelled.
	 */
	protected final void cancelAll(int who){

		cancel(who, CSConst.ALL);
	}


	protected void csLife(){};


	private final String encode(String message){

		if(message == null) return CSConst.NULLMSG;
		else if(message.equals("")) return CSConst.SHORTMSG;
		else return message;
	}


	protected void error(String line){

		parent.error(line);
	}


	protected final int getAutoID(){

		return autoID;
	}
	
	
	/**
	 * Caller must have checked who is a neighbour, else the unboxing throws NullPointerException.
	 */
	private final double getCorrectTime(int who){
		
		double timeToN = ((Double)timesToNeighbours.get(new Integer(who))).doubleValue();
		return parent.getCurrentTime() + timeToN;
	}
	
	
	protected final int getFromWho(){

		return fromWho;
	}

	protected final int getID(){

		return ID;
	}

	protected final String getMessage(){

		return message;
	}


	public final String getName(){
		
		return shadow.getName();
	}


	protected final CSCalendarEvent getNextCE(){

		return parent.getNextCEForMe(autoID);
	}


	protected final int getNextFromWho(){

		return parent.getNextFromWhoForMe(autoID);
	}

	protected final String getNextMessage(){

		return parent.getNextMessageForMe(autoID);
	}

	protected final double getNextTime(){

		return parent.getNextTimeForMe(autoID);
	}


	protected final long getNumber(){

		return shadow.getNumber();
	}
	
	

	/**
	 * Pending messages are taken in first, then the hold is placed in the temporary calendar if it
	 * ends past the safe time, else in the final one.
	 */
	protected final void hold(double howLong, String message) throws JSimSecurityException{
		
		// prijmout zpravy
		parent.calendarJump(autoID, this.message, fromWho);

		double now = parent.getCurrentTime();

		// pokud hold vysune mimo safeTime
		//			zapsat udalost do docasneho kalendare
		if(now+howLong > parent.getSafeTime()){
			parent.addToCSCalTemp(now+howLong, autoID, message, ID);
			shadow.passivateMe();
		}

		// pokud hold vysune uvnitr safeTime
		//			zapis udalost do finalniho kalendare
		//			v ciste JSimu dej hold
		else{
			parent.addToCSCalFinal(now+howLong, autoID, message, ID);
			// Inside the safe time the next event for this process may come before now+howLong, so
			// it holds only until that event.
			CSCalendarEvent ce = parent.getNextCEForMe(autoID);
			setMessage(ce.getMessage());
			setFromWho(ce.getFromWho());
			shadow.holdMe(ce.getTime()-now);
		}
	}


	protected final void hold(double howLong) throws JSimSecurityException{

		hold(howLong, null);
	}


	protected final void life() {};


	protected void message(String line){

		parent.message(line);
	}


	final void setFromWho(int fromWho){

		this.fromWho = fromWho;
	}

	final void setMessage(String message){

		this.message = message;
	}


	protected final boolean somethingNext(){

		return parent.somethingForMe(autoID);
	}



	/**
	 * Start message comes from the process itself, so fromWho is its own ID.
	 */
	public final void startAt(double when, String message) throws JSimSecurityException, JSimInvalidParametersException, CSSecurityException{

		// check, if the process hasn't already started
		if(shadow.haveIstarted()) throw new CSSecurityException("Calling startAt for process, that has already started.");
		else{
			setMessage(message);
			setFromWho(ID);
			shadow.activate(when);		
		}
	}


	/**
	 * Holds until the next queued event, or passivates if there is none.
	 */
	protected final void waitForNextMessage() throws JSimSecurityException{

		parent.calendarJump(autoID, getMessage(), getFromWho());

		CSCalendarEvent nextCE = parent.getNextCEForMe(autoID);

		if(nextCE != null){
			setMessage(nextCE.getMessage());
			setFromWho(nextCE.getFromWho());
			shadow.holdMe(nextCE.getTime() - parent.getCurrentTime());
		}
		else shadow.passivateMe();
	}


	/**
	 * JSim process that runs csLife of its owner, giving CSProcess access to protected JSim calls.
	 */
	private final static class Shadow extends JSimProcess{

		private final CSProcess process;


		public Shadow(
				CSProcess process,
				String name,
				CSSimulation parent)
		throws JSimSimulationAlreadyTerminatedException, JSimInvalidParametersException, JSimTooManyProcessesException{

			super(name, parent);
			this.process = process;
		}


		public boolean haveIstarted(){

			return hasBeenStarted();
		}


		public void holdMe(double howLong) throws JSimSecurityException{

			hold(howLong);
		}


		protected void life(){

			process.csLife();
		}

		public void passivateMe() throws JSimSecurityException{

			passivate();
		}
	}
}
