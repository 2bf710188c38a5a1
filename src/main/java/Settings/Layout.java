package Settings;

/**
 * The design size that the main window scales to the screen, and the panel's offset inside the
 * frame.
 */
public final class Layout {
	public static final int width = 1600;
	public static final int height = 900;
	public static int offsetX;
	public static int offsetY;
}
