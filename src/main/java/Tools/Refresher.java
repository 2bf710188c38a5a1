package Tools;

import java.awt.EventQueue;

import Drawing.OverlayView;
import Settings.PreferenceStore;
import main.Main;

public final class Refresher {
	/**
	 * Runs before the first window: text is drawn anti-aliased.
	 */
	public static void start() {
		System.setProperty("awt.useSystemAAFontSettings", "on");
		System.setProperty("swing.aatext", "true");
	}

	/**
	 * Shows the overlay while the "Overlay" preference is on, and repaints it with the live figures.
	 * The main window is repainted too, so that its update button blinks and follows the mouse.
	 */
	public static void refresh(OverlayView overlay) {
		EventQueue.invokeLater(() -> {
			overlay.setVisible(PreferenceStore.isSet("Overlay"));
			overlay.repaint();
			Main.window.repaint();
		});
	}
}
