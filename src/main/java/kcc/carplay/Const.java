package kcc.carplay;

/**
 * These are the same 320x480 base as the literals in getResolution, which do not read these
 * fields.
 */
public class Const {
	public static int WINDOWS_WIDTH = 320;
	public static int WINDOWS_HEIGHT = 480;
	public static int BUTTON_WIDTH = 150;
	public static int BUTTON_HEIGHT = 35;
	public static int BUTTON_INTERVAL = 10;
}
