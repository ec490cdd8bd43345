package cz.zcu.fav.kiv.cs;

import cz.zcu.fav.kiv.jsim.JSimInvalidParametersException;
import cz.zcu.fav.kiv.jsim.JSimMethodNotSupportedException;
import cz.zcu.fav.kiv.jsim.JSimProcess;
import cz.zcu.fav.kiv.jsim.JSimSecurityException;
import cz.zcu.fav.kiv.jsim.JSimSimulation;
import cz.zcu.fav.kiv.jsim.JSimSimulationAlreadyTerminatedException;
import cz.zcu.fav.kiv.jsim.JSimTooManyProcessesException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
* Simulation contex for the distributed simulation which uses the central simulation
* algorithm (CSSimulation).<br><br>
*
* <u>WARNING!!! Before you run this algorithm, please run and properly set the special
* supporting application CSServer (Central Simulation Server). Please see its manual.</u>
*
* <p>Title: JSIM Simulation Library</p>
* <p>Description: JSIM is java simulation library based on process interaction approach </p>
* @see cz.zcu.fav.kiv.cs.CSSimulation
*/
public class CSSimulation extends JSimSimulation {
  /** I am waiting for last message from client */
  private boolean distancesReceived = false;
  /** Server supporting simulation */
  private Socket socket;
  /** Thread reading messages from server */
  private CSReadingThread readT;
  /** Last time received from server */
  private double lastTimeFromServer;

  /** Object oriented "cut" of all response possibilities when calling for distances (2) */
  private Object distanceLock;
  /** Counter of received distances */
  private int counterOfDist;
  /** Array of distances (inner IDs in first dimension) */
  private double [][] distances =null;
  /** Caching <code>getSafeTimeFromServer();</code> */
  private boolean timeFromServerAvailable = false;
  /** Output stream for communication with server*/
  private PrintWriter out;
  /** Stream for input communication with server */
  private BufferedReader in;
  /** Window for time repository */
  private double timeWindow;
  /** Total number of processes in simulation */
  private int numberOfProc;
  /** Total number of simulations */
  private int numberOfSimul;
  /** Number of processes created in this simulation model */
  private int numberOfInternalProc = 0;
  /** Special lock object for safe time invoking */
  private Object safeTimeLock;
  /** Calendar keeping all actions after the safe time (means possible messages to process here) */
  private LinkedList calTemp;
  /**Calendar carrying out of all confirmed actions (means real , not canceled, messages to process) */
  private LinkedList calFinal;
  /**List of pending cancel messages*/
  private LinkedList toCancel;
  /** List of internal processes */
  private ArrayList internalProc;
  /** Internal IDs accordance*/
  private HashMap internalProcIDs;
  /** ID of this simulation*/
  private int ID;
  /** Telling about server's error*/
  private String remoteERROR;
  /** Lock for waiting for others*/
  private Object waitForOthersLock;

  /**
  *Constructor.
  *
  * @param name name of this simulation
  * @param mode mode of this simulation
  * @param whenUpdate when simulation carry out updating
  * @param host server location
  * @param port server location
  * @throws JSimInvalidParametersException any of parameters has invalid value
  */
  public CSSimulation(String name, int mode, double whenUpdate, String host, int port)
  throws JSimInvalidParametersException {
    // construct runs after super, because it starts the reading thread that calls back into this
    // object.
    super(name, mode, whenUpdate);
    construct(host,port);
  }

  /**
  *Constructor.
  *
  * @param name name of this simulation
  * @param mode mode of this simulation
  * @param host server location
  * @param port server location
  * @throws JSimInvalidParametersException any of parameters has invalid value
  */
  public CSSimulation(String name, int mode, String host, int port)
  throws JSimInvalidParametersException{
    super(name, mode);
    construct(host,port);
  }

  /**
  *Constructor.
  *
  * @param name name of this simulation
  * @param host server location
  * @param port server location
  * @throws JSimInvalidParametersException any of parameters has invalid value
  */
  public CSSimulation(String name, String host, int port)
  throws JSimInvalidParametersException {
    super(name);
    construct(host,port);
  }

  /**
  * Activate all possible shadows of all internal process at safe time.
  */
  private final void activateShadows() {

    CSCalendarEvent ce;
    // Internal IDs run from 0 to numberOfInternalProc-1 and match positions in internalProc.
    // calFinal is kept sorted, so the first match is the soonest event for process i, and only
    // that event activates a shadow.
    for (int i=0; i<numberOfInternalProc;i++) // every inner process
    {
      Iterator it = calFinal.iterator(); // searching for soonest letter
      while (it.hasNext()) { // from all letters
        ce = (CSCalendarEvent)it.next();
        if (ce.getID() == i) {
          getProc(i).activateShadow(ce.getTime(), ce.getMessage(), ce.getFromWho());
          break;
        }
      }
    }
  }

  /**
  * Add a internal process to simulation.
  *
  * @param ID internal ID
  * @param proc process to add
  */
  final void addInternal(int ID, CSProcess proc)
  {
	// The key is the ID argument and the value is the process's autoID.
	internalProcIDs.put(new Integer(ID),new Integer(proc.getAutoID()));
	// The list position equals the order of calls, and getProc(i) relies on that order.
	internalProc.add(proc);
  }

  /**
  * Add an event into calendar of CONFIRMED messages (definitively to be send).
  *
  * @param when time when to run
  * @param whichOne internal ID of process
  * @param message the message
  * @param fromWho external ID of sender
  */
  synchronized final void addToCSCalFinal(double when, int whichOne, String message, int fromWho) {
    calFinal.add(new CSCalendarEvent(when, whichOne, message, fromWho));
    // Sorting after every add keeps the earliest-first lookups in this class valid.
    Collections.sort(calFinal);
  }

  /**
  * Add an event into calendar of FUTURE messages (calendar can be changed (canceled) et anytime).
  *
  * @param when time when to run
  * @param whichOne internal ID of process
  * @param message the message
  * @param fromWho external ID of sender
  */
  synchronized final void addToCSCalTemp(double when, int whichOne, String message, int fromWho) {
    // Left unsorted here. getTimesForOthers sorts calTemp before changeCal depends on its order.
    calTemp.add(new CSCalendarEvent(when, whichOne, message, fromWho));
  }

  /**
  * Add a cancel info block into a list of info blocks for canceling.
  *
  * @param who internal ID of a process which has to be affected by the cancel
  * @param message identification for canceling scope
  */
  synchronized final void addToCancel(int who, String message)
  {
    toCancel.add(new CancelInfo(who,message));
  }

  /**
   * Removes at most one confirmed event: the first one with this recipient and sender whose
   * message matches. A null message matches only null.
   */
  final void calendarJump(int whichOne, String message, int fromWho){
    CSCalendarEvent ce;

    Iterator it = calFinal.iterator();
    while (it.hasNext()){
      ce = (CSCalendarEvent)it.next();

      if (ce.getID() == whichOne &&
        ce.getFromWho() == fromWho){
        // 1st case: null message
        if (message == null){
          if (ce.getMessage() == null){
            it.remove();
            return;
          }
        }
        else{ // 2nd case: empty message
          if (message.equals(ce.getMessage())){
            it.remove();
            return;  // breaking the cycle in this way
          }
        }
      }
    }
  }

  /**
  * Make correct cancel of all pending messages
  */
  private final void carryOutCancel()
  {
  CancelInfo ci;
  CSCalendarEvent ce;

  // Each cancel request is applied once and then removed. Requests affect only calTemp, so events
  // already in calFinal stay.
  Iterator i = toCancel.iterator();
  while (i.hasNext()) {
    ci = (CancelInfo)i.next();
    i.remove();

    Iterator j = calTemp.iterator();
    while (j.hasNext()) {
      ce = (CSCalendarEvent)j.next();

        if (ce.getID() == ci.who){
          // 1st case: total cancel
          if (ci.message.equals(CSConst.ALL)){
            j.remove();
          }
          else{ // 2nd case: only null messages has to be canceled
            // NULLMSG cancels null messages and SHORTMSG cancels empty ones, mirroring the markers
            // that decode turns into null and "".
            if (ce.getMessage() == null){
              if (ci.message.equals(CSConst.NULLMSG)){
                j.remove();
              }
            }
            else{
              // 3rd case: only the given string messages has to be canceled
              if (ce.getMessage().equals(ci.message)){
                j.remove();
              }
              else{ // 4th case: only the short string messages has to be canceled
                if (ce.getMessage().equals("") &&
                ci.message.equals(CSConst.SHORTMSG)){
                  j.remove();
                }
              }
            }
          }
        }
      }
    }
  }

  /**
  * Pickes events from calendar of future (temporary) events and putis them
  * into calendar of FINALLY confirmed events. Events are
  * pushed (and erased from the temporary calendar). Procedure stops at the
  * latest safe time.
  */
  private final void changeCal() {
    CSCalendarEvent csEvent;
    Iterator it = calTemp.iterator();

    while (it.hasNext())  {
      csEvent = (CSCalendarEvent)it.next();
      // The break relies on calTemp being sorted. Events at exactly the safe time are confirmed.
      if (csEvent.getTime() > lastTimeFromServer) {
        break;
      }
      calFinal.add(csEvent);
      it.remove();
    }
    // The merged events are re-sorted together with the ones already confirmed.
    Collections.sort(calFinal);
  }

  /**
  * Receive IP adress and port from arguments,
  * connect to that server over IP, get inputs and outputs streams
  * and create reading thread.
  *
  * @param host address of server
  * @param port server port
  */
  private final void construct(String host, int port) {
    try {
      // Autoflush sends each request at once, and the loops in simulate wait for the server's
      // replies.
      socket = new Socket(host, port);
      out = new PrintWriter(socket.getOutputStream(), true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

      distanceLock = new Object();
      waitForOthersLock = new Object();
      safeTimeLock = new Object();
      calTemp = new LinkedList();
      calFinal = new LinkedList();
      toCancel = new LinkedList();
      internalProc = new ArrayList();
      internalProcIDs =  new HashMap();
      // The reading thread starts last, because the messages it handles use every lock and list
      // created above.
      readT = new CSReadingThread(this);
      readT.start();
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  /**
  * Decode the string.
  *
  * @param line string to be decoded
  */
  private final String decode(String line)
  {
    // NULLMSG stands for a null message and SHORTMSG for an empty one. Anything else is kept as
    // received.
    if (line.equals(CSConst.NULLMSG))
    {
      return null;
    }
    else
    {
      if (line.equals(CSConst.SHORTMSG))
      {
        return "";
      }
      else
      {
        return line;
      }
    }
  }

  /**
  * Return and increase internal ID.
  *
  * @return internal ID
  */
  final synchronized int getIDForCSProc() {
    // The first call returns 0, so IDs are dense and usable as indexes into distances and
    // internalProc.
    numberOfInternalProc++;
    return numberOfInternalProc-1;
  }

  /**
  * Return internal ID of a process specified by external ID.
  *
  * @param who external ID of demanded process
  * @return internal ID of demanding process
  */
  public final int getInternalProcID(int who)
  {
	 // Unboxing throws NullPointerException when who has no entry.
	 return ((Integer)internalProcIDs.get(new Integer(who))).intValue();
  }

  /**
  * Return next event for process with given id IF exist.
  *
  * @param ID internal ID of demanding process
  * @return next event for demanding process OR null IF nothing for this process
  */
  public final CSCalendarEvent getNextCEForMe(int ID) {
    CSCalendarEvent ce;

    Iterator it = calFinal.iterator();
    while (it.hasNext()) {
      ce = (CSCalendarEvent)it.next();
      if (ce.getID() == ID) {
        // A new event is returned, so the caller cannot change the calendar entry.
        return new CSCalendarEvent(ce.getTime(), ce.getID(), ce.getMessage(),
        ce.getFromWho());
      }
    }
    return null;
  }

  /**
  * Return reference to the sender of the next message that is waiting in a calendar.
  *
  * @param ID internal ID of demanding process
  * @return if there is an event return reference to sender, if not return CSConst.NOONE
  */
  public final int getNextFromWhoForMe(int ID) {
    CSCalendarEvent ce;

    Iterator it = calFinal.iterator();
    while (it.hasNext()) {
      ce = (CSCalendarEvent)it.next();
      if (ce.getID() == ID) {
        return ce.getFromWho();
      }
    }
    // No event waiting
    return CSConst.NOONE;
  }

  /**
  * Return next message for process with given id IF exist.
  *
  * @param ID internal ID of demanding process
  * @return next message for demanding process OR null IF noting for this process
  */
  public final String getNextMessageForMe(int ID) {
    CSCalendarEvent ce;

    Iterator it = calFinal.iterator();
    while (it.hasNext()) {
      ce = (CSCalendarEvent)it.next();
      if (ce.getID() == ID) {
        return ce.getMessage();
      }
    }
    return null;
  }

  /**
  * Return time of next event in the calendar for given process.
  *
  * @param ID internal ID of demanding process
  * @return time of next event in the calendar for given process OR CSConst.NEVER if none
  */
  public final double getNextTimeForMe(int ID) {
    CSCalendarEvent ce;

    Iterator it = calFinal.iterator();
    while (it.hasNext()) {
      ce = (CSCalendarEvent)it.next();
      if (ce.getID() == ID) {
        return ce.getTime();
      }
    }
    return CSConst.NEVER;
  }

  /**
  * Give output stream of this simulation.<br>
  *
  * @return PrintWriter - output stream
  */
  final PrintWriter getOut() {
    return out;
  }

  final CSProcess getProc(int ID) {
    return (CSProcess)internalProc.get(ID);
  }

  /**
  * Return last received safe time.
  *
  * @return last received safe time
  */
  final double getSafeTime() {
    return lastTimeFromServer;
  }

  /**
  * Send times for others (receiving times of "distant" simulations).
  *
  * @return Safe time received from the server
  */
  private final synchronized double getSafeTimeFromServer() {
    // The request is sent while safeTimeLock is held. receiveSafeTime needs that lock, so its
    // notify can only come after wait() releases it.
    timeFromServerAvailable = false;

    synchronized (safeTimeLock) {
      double[] timesForOthers = getTimesForOthers();

      sendTimesForOthers(timesForOthers);

      try {
        if (!timeFromServerAvailable) {
          safeTimeLock.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

    }
    // Once the safe time is known, events up to it are confirmed and then shadows are activated.
    changeCal();
    activateShadows();
    
    return lastTimeFromServer;
  }

  /**
  * Compute times for other simulations.
  *
  * @return Times for others (array of double)
  */
  private final double[] getTimesForOthers() {
    double lastTime = getSafeTime();
    double[] timesForOthers = new double[numberOfSimul];

    CSCalendarEvent csEvent;
    Iterator it;

    // Cancels are applied before computing times, so cancelled events do not lower any bound.
    if (toCancel.size()>0) {
      carryOutCancel(); // possibly necessary canceling of some messages
    }
    // Sorting is required for the early break below and later in changeCal.
    Collections.sort(calTemp);

    for (int i = 0; i < numberOfSimul; i++) {
      it = calTemp.iterator();
      // Each simulation starts with the bound lastTime+timeWindow. The bound drops to the earliest
      // event time plus that event's process distance to simulation i. Example: lastTime 10 and
      // window 5 give 15. An event at 11 with distance 2 lowers it to 13, and an event at 14 then
      // stops the scan.
      double smartTime = lastTime + timeWindow;
      timesForOthers[i] = smartTime;

      while (it.hasNext()){
        csEvent = (CSCalendarEvent)it.next();
        if (csEvent.getTime() < smartTime) {
          double dist = distances[csEvent.getID()][i];
          if ((dist+csEvent.getTime()) < timesForOthers[i]) {
            timesForOthers[i] = dist + csEvent.getTime();
          }
          if (timesForOthers[i] < smartTime) {
            smartTime = timesForOthers[i];
          }
        }
        else {
            break;
          }
      }
    }
    return timesForOthers;
  }

  /**
  * Inquiry for internal process of a process with given external id.
  *
  * @param ID internal ID (usually getAutoID) of a process to be asked for
  * @return if a process with given external ID is internal (running on THIS simulation model)
  */
  public final boolean isInternal(int ID) {
	return internalProcIDs.containsKey(new Integer(ID));
  }

  /**
  * Switch off waitObject so that befrore the next time advance a message from
  * other simulation model is able to be received.
  */
  private final void othersReady() {
    synchronized (waitForOthersLock) {
      waitForOthersLock.notify();
    }
  }

  /**
  * Read from stream and invoke special reaction.
  *
  * @return false if the stream has ended
  */
  final boolean readFromServer() {
    String line,s;
    int x, type;

    try {
      line = in.readLine();

      if (line == null) {
        return false;
      }

      // s keeps the ';', so HEAD is compared with its separator included.
      x = line.indexOf(";");
      s = line.substring(0, x+1);
      line = line.substring(x+1);
      // authentication test
      if (!s.equals(CSConst.HEAD)) {
        error("Received message from strange server.");
        return true;
      }

/*  Types of messages :
 *** -2 - error in the server (Exception)
 *** 0 - new safe time
 *** 1 - receive message
 *** 2 - receive distances of others
 *** 3 - others are ready with waitForOthers()***
 *** 4 - cancel message
 *** 5 - beginning of simulation
*/
      x = line.indexOf(';');
      s = line.substring(0, x);
      line = line.substring(x+1);
      type = Integer.valueOf(s).intValue();

      switch (type) {
        case CSConst.ERROR: { //SERVER Exception ERROR
          // Only stored here. simulate checks it and throws CSRemoteException.
          remoteERROR = line;
          break;
        }
        case CSConst.SAFE_TIME: {
          receiveSafeTime(line);
          break;
        }
        case CSConst.MESSAGE: {
          receiveMessage(line);
          break;
        }
        case CSConst.DISTANCE: {
          receiveDistance(line);
          break;
        }
        case CSConst.WAITING: {
          othersReady();
          break;
        }
        case CSConst.CANCEL: {
          receiveCancel(line);
          break;
        }
        case CSConst.BEGINNING: {
          receiveBeginning(line);
          break;
        }
        default: {
          error("\nWrong message from server ... check net traffic!!!\n");
          System.exit(1);
        }
      }

    } catch (IOException e) {
      error("\nERROR in server: "+e.toString()+"!!!\n");
      System.exit(1);
    }
    // True keeps the reading thread going. Only end of stream returns false.
    return true;
  }

  /**
  * Accept beginning message from server. Fill ID, number of processes, number of simulations
  * and time window.
  *
  * @param line data read from stream
  */
  private final void receiveBeginning(String line)
  {
    int x;
    String s;
    // Expected form is "ID;numberOfProc;numberOfSimul;timeWindow", the first line the server
    // sends. It must come before distances, which use numberOfSimul.
    x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);

    ID = Integer.valueOf(s).intValue();
    
    x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    numberOfProc = Integer.valueOf(s).intValue();

    x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    numberOfSimul = Integer.valueOf(s).intValue();
    timeWindow = Double.valueOf(line).doubleValue();
    message("\nSimulation submodel number "+ID+".\n");
  }

  /**
  * Receive cancel message from server. Fill cancel structure.
  *
  * @param line data read from stream
  */
  private final synchronized void receiveCancel(String line)
  {
    String s;
    int x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int who = Integer.valueOf(s).intValue();

    toCancel.add(new CancelInfo(who, line));
  }

  /**
  * Receive distances of one internal process to all simulations.
  *
  * @param line data read from stream: process ID followed by distances, ; is separator
  */
  private final void receiveDistance(String line) {

    // The matrix is sized by numberOfInternalProc when the first distance arrives. Every internal
    // process must exist by then, with pID as the row index.
    if (distances==null) {
      // create matrix of distances
      distances = new double[numberOfInternalProc][numberOfSimul];
    }
    String s;
    int x = line.indexOf(";");
    s = line.substring(0, x);
    line = line.substring(x+1);
    int pID = Integer.valueOf(s).intValue();

    // Reading of all distance INSIDE received message
    for (int i=0; i<numberOfSimul-1; i++) {
      x = line.indexOf(";");
      s = line.substring(0, x);
      line = line.substring(x+1);
      distances[pID][i] = Double.valueOf(s).doubleValue();
    }
    // reading last distance
    distances[pID][numberOfSimul-1] = Double.valueOf(line).doubleValue();

    // One message arrives per internal process, and the last one wakes waitForDistances. The flag
    // is set under the same lock that waitForDistances checks, so the wakeup cannot be lost.
    synchronized (distanceLock) {
      counterOfDist++;
      if (counterOfDist == numberOfInternalProc) {
        distancesReceived = true;
        distanceLock.notify();
      }
    }
  }

  /**
  * Receive message structure from server, add it into TEMP CalTemp calendar.
  * Activated method is synchronized with etraction method for processes - second stage recalling problem
  *
  * @param line data read from the stream
  */
  private final synchronized void receiveMessage(String line) {
    try {
      String s;

      // Expected form is "who;when;fromWho;message".
      int x = line.indexOf(";");
      s = line.substring(0, x);
      line = line.substring(x+1);
      int who = Integer.valueOf(s).intValue();

      x = line.indexOf(";");
      s = line.substring(0, x);
      if (line.length() == x+1) {
        line = "";
      }
      else {
        line = line.substring(x+1);
      }
      double when = Double.valueOf(s).doubleValue();

      x = line.indexOf(";");
      s = line.substring(0, x);
      line = line.substring(x+1);
      int fromWho = Integer.valueOf(s).intValue();

      // Markers become null or "" before the event is stored.
      line = decode(line);
      addToCSCalTemp(when, who, line, fromWho);

    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
  * Receive safe time from server.
  *
  * @param line data read from stream
  */
  private final void receiveSafeTime(String line) {
    synchronized (safeTimeLock) {
      lastTimeFromServer = Double.valueOf(line).doubleValue();
      timeFromServerAvailable = true;
      safeTimeLock.notify();
    }
  }

  /**
  * Send times for others to server (if server runs in centralTS mode).
  *
  * @param times array of safe times
  */
  private final void sendTimesForOthers(double [] times) {
    // Sends "*CS*;0;t0;t1;...", one value per simulation, which is what the server's readSafeTimes
    // expects.
    String s  = "*CS*;0";
    for (int i=0; i < numberOfSimul; i++) {
      s = s + ";" + times[i];
    }
    out.println(s);
  }

  /**
  * Run the simulation until the given time. At the first run the distances
  * are awaited and the initial phase is performed.
  *
  * @param maxTime maximal allowed time
  */
  public final void simulate(double maxTime)
    throws CSRemoteException, JSimMethodNotSupportedException, JSimTooManyProcessesException,
    JSimInvalidParametersException, JSimSimulationAlreadyTerminatedException, JSimSecurityException
    {
      remoteERROR = null;

      if (!distancesReceived)  // distances are not set yet, so conditition is satisfied
      {
        // This dummy process keeps the calendar non-empty. It sits after maxTime, so the main loop
        // returns before it runs.
        new JSimProcess("My job is only to avoid empty JSimCalendar", this).activate(maxTime+1);
        // wait for distance list to be received
        waitForDistances();
        // init phase
        while (calendar.getFirstProcessTime() == 0.0) { // while getFirstProcessTime is 0
          if (remoteERROR != null) //SERVER Exception ERROR
          {
            throw new CSRemoteException(remoteERROR);
          }
          // The init phase runs every time-0 event before any exchange with the server.
          step();
        }
      }
      double safeTime;
      // Each round waits for the server's ready message, exchanges safe times, and then runs local
      // events up to the safe time.
      do { // the main cycle of waiting for messages, collecting messages and communication
        if (remoteERROR != null) //SERVER Exception ERROR
        {
          throw new CSRemoteException(remoteERROR);
        }
        // WAIT FOR ARRIVING STIMULS (from other processes or remote)
        waitForOthers();
        safeTime = getSafeTimeFromServer();
        // SIMULATION PHASE
        while (calendar.getFirstProcessTime() <= safeTime)
        { // internal processes perform alone
          // every calendar element is finished
          if (calendar.getFirstProcessTime() > maxTime)   //simulation end or switch it off
          {
            // This is part of simulation is finished - send request to server...
            out.println("*CS*;-1;");
            return; // finish simulation run
          }
          step();
        }
      } while (true);
  }

  /**
  * Look in the calendar for possible message for given process.
  *
  * @param ID internal ID of demanding process
  * @return true - event exist for given process, false - none
  */
  public final boolean somethingForMe(int ID) {
    Iterator it = calFinal.iterator();
    while (it.hasNext()) {
      CSCalendarEvent ce = (CSCalendarEvent)it.next();
      if (ce.getID() == ID) {
        return true;
      }
    }
    return false;
  }

  /**
  * Wait until all distances data are received.
  */
  private final void waitForDistances(){
    try {
      synchronized (distanceLock) {
        // The flag is checked under distanceLock, so distances that arrived earlier skip the wait.
        if (!distancesReceived) {
          distanceLock.wait();
        }
      }
    } catch(InterruptedException e){
      e.printStackTrace();
    }
  }

  /**
  * Wait until the ready message is received.
  */
  private final void waitForOthers(){
    try {
      synchronized (waitForOthersLock) {
        // The request is sent while holding the lock. othersReady needs the same lock, so its
        // notify can only follow wait().
        out.println("*CS*;3;");
        waitForOthersLock.wait();
      }
    } catch(InterruptedException e){
      e.printStackTrace();
    }
  }
}
