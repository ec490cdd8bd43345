/*
 * Background thread that keeps calling the parent's readFromServer until it returns false.
 */
package cz.zcu.fav.kiv.cs;

public class CSReadingThread extends Thread{

	private final CSSimulation parent;


	public CSReadingThread(CSSimulation parent){

		this.parent = parent;
	}


	public void run(){

		boolean more = true;

		while(more){
			more = parent.readFromServer();
		}
	}
}
