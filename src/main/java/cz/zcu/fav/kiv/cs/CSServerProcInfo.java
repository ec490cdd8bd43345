package cz.zcu.fav.kiv.cs;

/** Information about process in the distance matrix <p>
 * 
 */
public class CSServerProcInfo {

	public final int simID;
	public final int procID;
	public final int distMatrixID;

	public CSServerProcInfo(int simID, int procID, int distMatrixID){

		this.simID = simID;
		this.procID = procID;
		this.distMatrixID = distMatrixID;
	}
}
