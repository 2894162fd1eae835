package kcc.carplay;

/**
 * The 320x480 reference layout that Carmain.getResolution scales to the screen.
 */
public class Const {
	public static int WINDOWS_WIDTH = 320;
	public static int WINDOWS_HEIGHT = 480;
	public static int BUTTON_WIDTH = 150;
	public static int BUTTON_HEIGHT = 35;
	public static int BUTTON_INTERVAL = 10;
}
