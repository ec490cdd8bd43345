/*
 * Coordinates a fixed number of simulation connections. Distance lines are cached, then
 * fillMatrix, calculateMatrix and sendDistances run in that order to build a process matrix, close
 * it under shortest paths and send each process its minimum time to every simulation. Safe-time
 * and waiting barriers release once every simulation still running has reported, and a failed
 * simulation's writer becomes null so broadcasts skip it.
 */
package cz.zcu.fav.kiv.cs;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/** Conservative synchronization server. <p>
 * 
 */
public class CSServer{

	// numbers input from arguments with command 'java CSServer'
	public static int numberOfProc;
	/**
	 * Must be set before construction, since the constructor sizes every array from these counts.
	 */
	public static int numberOfSimul;
	public static double timeWindow;

	private ServerSocket server;

	/**
	 * Indexed by connection number from listenSocket and exposed through getOuts; sendERROR nulls
	 * an entry and every broadcast skips null entries.
	 */
	private PrintWriter[] outs;
	/**
	 * Entry [j][i] is the limit simulation j places on i; sendSafeTime takes each column's
	 * minimum, and sendERROR makes a failed simulation's row infinite.
	 */
	private double[][] safeTimes;

	private int[][] procIdentity;			// [distID] --> [ *x* ][*0*] = simID
											//				[ *x* ][*1*] = procID
	private HashMap procInfo;				// *procID* --> CSServerProcInfo

	/**
	 * Set to null by fillMatrix, so cacheAdd only works before the matrix is filled.
	 */
	private LinkedList cache;

	private LinkedList waitingForOthers;
	private LinkedList waitingForTime;

	/**
	 * A barrier releases when its counter plus counterOfFinished equals numberOfSimul, so finished
	 * simulations count as having answered.
	 */
	private int counterForTime = 0;
	private int counterOfFinished = 0;
	private int counterOfProc = 0;
	private int counterOfWaiting = 0;

	private double[][] distanceMatrix;

	private boolean distReceived = false;	// for informing error simulation if matrix has already been computed

	private long start;


	/** Initializes server's fields. */
	public CSServer(int port) throws IOException{

		server = new ServerSocket(port);
		outs = new PrintWriter[numberOfSimul];
		safeTimes = new double[numberOfSimul][numberOfSimul];

		procIdentity = new int[numberOfProc][2];
		procInfo = new HashMap();

		cache = new LinkedList();					// to hold information about distances and neighbours
													// until server can create the matrix

		waitingForOthers = new LinkedList();
		waitingForTime = new LinkedList();

		distanceMatrix = new double[numberOfProc][numberOfProc];

		// Infinity marks pairs without a direct link; adding to it stays infinite, so such pairs
		// never shorten a path.
		for(int i = 0; i < numberOfProc; i++) for(int j = 0; j < numberOfProc; j++) distanceMatrix[i][j] = Double.POSITIVE_INFINITY;

		System.out.println("\nServer has started and is waiting for connections ...\n");
	}


	final void cacheAdd(String line){

		cache.add(line);
	}
	
	

	//	k            counter
	//	i,j          matrix indexes
	final void calculateMatrix(){

		// Floyd–Warshall shortest paths: [0][1]=2 and [1][2]=3 with [0][2] infinite give [0][2]=5
		// when k=1. The diagonal is never zeroed, so [i][i] ends as the shortest cycle through i,
		// or infinity.
		for(int k = 0; k < numberOfProc; k++)			// for all k

			for(int i = 0; i < numberOfProc; i++)				// for all i

				for(int j = 0; j < numberOfProc; j++)				// for all j
					if(		distanceMatrix[i][j] > distanceMatrix[i][k] + distanceMatrix[k][j]					)
						distanceMatrix[i][j] = 		distanceMatrix[i][k] + distanceMatrix[k][j];
	}


	final void fillMatrix(){

		distReceived = true;

		Iterator it = cache.iterator();
		String line;

		int x;
		int CSID;
		int pID;
		int count;
		String s;
		String s1;


		// Each line is read as row index, neighbour count, then ID and time pairs. For
		// "3;2;7;1.5;9;2.0" the loop runs count-1 = 1 time reading 7 and 1.5, then the last pair
		// reads 9 and takes the rest, "2.0", since no separator follows it.
		while(it.hasNext()){

			// cut the *CS* and ;2; and go directly to ID in hashMap

			line = (String)it.next();
			x = line.indexOf(CSConst.MARK);
			s = line.substring(0,x);
			line = line.substring(x+1);
			CSID = Integer.valueOf(s).intValue();
			x = line.indexOf(CSConst.MARK);
			if(x < 0) continue;										// no neighbours, so nothing follows the count
			s = line.substring(0,x);
			line = line.substring(x+1);
			count = Integer.valueOf(s).intValue();					// count = number of neighbours

			boolean knownRow = CSID >= 0 && CSID < numberOfProc;


			// insert information about minimum distances to matrix

			for(int i = 0; i < count-1; i++){

				x = line.indexOf(CSConst.MARK);
				s = line.substring(0,x);
				line = line.substring(x+1);

				x = line.indexOf(CSConst.MARK);
				s1 = line.substring(0,x);
				line = line.substring(x+1);

				// Neighbour IDs reach matrix indices through procInfo, so procInfoPut must run
				// first; unknown IDs are skipped.
				pID = matrixIndexOf(s);

				if(knownRow && pID >= 0) distanceMatrix[CSID][pID] = Double.valueOf(s1).doubleValue();
			}

			x = line.indexOf(CSConst.MARK);
			s = line.substring(0,x);
			line = line.substring(x+1);

			pID = matrixIndexOf(s);

			if(knownRow && pID >= 0) distanceMatrix[CSID][pID] = Double.valueOf(line).doubleValue();
		}

		cache = null;

	}


	private final int matrixIndexOf(String s){

		CSServerProcInfo info = (CSServerProcInfo)procInfo.get(new Integer(Integer.valueOf(s).intValue()));

		if(info == null || info.distMatrixID < 0 || info.distMatrixID >= numberOfProc) return -1;
		return info.distMatrixID;
	}



	final synchronized int getIDForCSProc(){

		counterOfProc++;
		return counterOfProc-1;
	}


	final PrintWriter[] getOuts(){

		return outs;
	}

	final CSServerProcInfo getProcInfo(int ID){

		return (CSServerProcInfo)procInfo.get(new Integer(ID));
	}

	

	final synchronized void incCounterForTime(int ID){

		// With 3 simulations and 1 finished, the first request gives 1+1 and waits in
		// waitingForTime; the second gives 3, clearing the list and sending safe times.
		counterForTime++;

		if(counterForTime + counterOfFinished == numberOfSimul){
			waitingForTime.clear();
			sendSafeTime();
		}
		else waitingForTime.add(new Integer(ID));
	}


	final void incCounterOfFinished(){

		// A finish can complete a barrier others are blocked on, so both are rechecked here; once
		// all have finished, the time since printMatrix is printed and the server exits.
		counterOfFinished++;

		if(counterOfFinished == numberOfSimul){
			long finish = new Date().getTime();
			System.out.println("\nAll has finished after " + (finish - start) + " milliseconds ... shutting down.\n");
			System.exit(0);
		}

		if(counterOfFinished + counterOfWaiting == numberOfSimul){
			waitingForOthers.clear();
			sendWaiting();
		}
		if(counterOfFinished + counterForTime == numberOfSimul){
			waitingForTime.clear();
			sendSafeTime();
		}
	}


	final synchronized void incCounterOfWaiting(int ID){

		counterOfWaiting++;

		if(counterOfWaiting + counterOfFinished == numberOfSimul){
			waitingForOthers.clear();
			sendWaiting();
		}
		else waitingForOthers.add(new Integer(ID));
	}
	
	
	private final void listenSocket() throws IOException{

		// Blocks until exactly numberOfSimul connections arrive; the loop index becomes the
		// simulation's ID in outs and safeTimes, and then the listening socket is closed.
		for(int i=0; i < numberOfSimul; i++){

			CSServerThread cw = new CSServerThread(i, server.accept(), this);
			cw.start();
		}

		server.close();
	}

	
	// Method is designed for direct run
	public static void main(String[] args){

		try{
			if(args.length == 4){
				int port = Integer.valueOf(args[0]).intValue();
				numberOfProc = Integer.valueOf(args[1]).intValue();
				numberOfSimul = Integer.valueOf(args[2]).intValue();
				timeWindow = Double.valueOf(args[3]).doubleValue();
				CSServer server = new CSServer(port);
				server.listenSocket();
			}
			else System.out.println("\nWrite Port, Number of processes, Number of simulations and Time window as parameters in command line!\n");

		}catch(Exception e){

			e.printStackTrace();
			System.exit(1);
		}
	}


	private final void printElementOfMatrix(double element){

		// Cuts or pads each value to 8 characters plus a space, matching the 9-wide header; "2.0"
		// gets 5 spaces of padding.
		String s = Double.toString(element);

		for(int i=0;i<8;i++)
			if(i < s.length()) System.out.print(s.charAt(i));
			else System.out.print(" ");

		System.out.print(" ");
	}


	final void printMatrix(){

		if(numberOfProc < 9){

			System.out.print("\nDistance Matrix\n\n      ");

			for(int i=0; i< numberOfProc; i++){
				System.out.print(i + "        ");
			}
	
			System.out.print("\n   -");
	
			for(int i=0; i < numberOfProc*9; i++){
				System.out.print("-");
			}
	
			for(int i=0; i < numberOfProc; i++){
				System.out.print("\n" + i + " |  ");
				for(int j=0; j< numberOfProc; j++){
	
					printElementOfMatrix(this.distanceMatrix[i][j]);		
				}
	
				System.out.print("\n  |");
			}
		}
		
		System.out.println("\n\nAll " + numberOfSimul + " simulations are now starting ...\n");
		
		start = new Date().getTime();			// needed to inform us about approximate time of all simulation's run
	}

	
	final void procInfoPut(int pID, int simID, int autoID, int CSID){

		// procIdentity is written only for in-range indices, while procInfo always takes the
		// entry, replacing any earlier one with the same pID.
		if(CSID >= 0 && CSID < numberOfProc && simID >= 0 && simID < numberOfSimul){
			procIdentity[CSID][0] = simID;
			procIdentity[CSID][1] = autoID;
		}

		procInfo.put(new Integer(pID), new CSServerProcInfo(simID, autoID, CSID));
	}


	final void sendDistances(){

		double[] dist = new double[numberOfSimul];
		String s;

		for(int i=0; i<numberOfSimul; i++) dist[i] = Double.POSITIVE_INFINITY;

		// dist[k] becomes the row's shortest time to any process of simulation k: row [Infinity,
		// 2, 5] with process 0 in simulation 0 and processes 1 and 2 in simulation 1 sends
		// Infinity and 2.0 after the autoID. dist resets as it is written, and both tables are
		// dropped afterwards, so this runs once.
		for(int i=0; i<numberOfProc; i++){

			// if simulation has already ended/failed, do not send others nothing
			if(outs[procIdentity[i][0]] != null){

				s = CSConst.HEAD + CSConst.DISTANCE + CSConst.MARK + procIdentity[i][1];

				for(int j=0; j<numberOfProc; j++){

					if(dist[procIdentity[j][0]] > distanceMatrix[i][j]) dist[procIdentity[j][0]] = distanceMatrix[i][j];
				}

				for(int k=0; k<numberOfSimul; k++){

					s = s + CSConst.MARK + dist[k];
					dist[k] = Double.POSITIVE_INFINITY;
				}

				outs[procIdentity[i][0]].println(s);
			}
		}

		procIdentity = null;
		distanceMatrix = null;
	}


	final synchronized void sendERROR(int ID){

		if(!distReceived){												// if error occurs before initialization, nothing can be sent
			System.err.println("ERROR in simulation number " + ID + ". Cannot continue. Shutting down ...");
			System.exit(1);
		}

		// Its infinite row then stops it limiting others' safe times. A barrier that had counted
		// it is decremented, because incCounterOfFinished counts it again as finished and would
		// otherwise count it twice.
		outs[ID] = null;

		for(int i=0; i< numberOfSimul; i++) this.setSafeT(ID, i, Double.POSITIVE_INFINITY);

		for(int i=0; i< numberOfSimul; i++) if(outs[i] != null) outs[i].println(CSConst.HEAD + CSConst.ERROR + CSConst.MARK + ID);

		if(waitingForOthers.contains(new Integer(ID))) counterOfWaiting--;
		if(waitingForTime.contains(new Integer(ID))) counterForTime--;
		
		System.err.println("ERROR in simulation number " + ID);

		incCounterOfFinished();
	}


	private final void sendSafeTime(){

		double safeT;

		for(int i=0; i< numberOfSimul; i++){

			// if simulation has already ended/failed, do not send others nothing
			if(outs[i] != null){

				// Safe time for i is the minimum of column i: [4.0, 2.5, Infinity] sends
				// "*CS*;0;2.5".
				safeT = safeTimes[0][i];

				for(int j=1; j< numberOfSimul; j++) if(safeTimes[j][i] < safeT) safeT = safeTimes[j][i];

				outs[i].println(CSConst.HEAD + CSConst.SAFE_TIME + CSConst.MARK + safeT);
			}
		}

		counterForTime = 0;
	}


	private final void sendWaiting(){

		counterOfWaiting = 0;

		for(int i=0; i< numberOfSimul; i++) if(outs[i] != null) outs[i].println(CSConst.HEAD + CSConst.WAITING + CSConst.MARK);
	}


	final void setSafeT(int m, int n, double value){

		safeTimes[m][n] = value;
	}

}
