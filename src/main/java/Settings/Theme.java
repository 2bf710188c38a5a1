/*
 * Fixed dark-scheme colours shared by the panels, the overlay and its icon.
 */
package Settings;

import java.awt.Color;

public final class Theme {
	public static final Color background = new Color(20, 20, 24);
	public static final Color text = new Color(230, 230, 230);
	public static final Color line = new Color(90, 90, 100);
	public static final Color highlight = new Color(255, 170, 40);
}
