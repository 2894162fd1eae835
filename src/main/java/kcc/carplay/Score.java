/*
 * High-score entry; Carmain's dialog fills mName and nT for index 6.
 */
package kcc.carplay;

public class Score {
	public String mSKm;
	public String mName;
	public int nT;
	public int mOrder;
}
