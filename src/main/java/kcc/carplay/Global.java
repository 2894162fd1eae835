/*
 * Shared game values; Carmain.getResolution fills the two static scale factors.
 */
package kcc.carplay;

public class Global {
	public float g_rCameraWidth = 0;
	public int g_nScore = 0;
	public static String g_sPlayerName;
	public static float g_rScaleX = 0;
	public static float g_rScaleY = 0;
}
