/*
 * Handles the close button of MainPanel's frame, which is set to do nothing on close. With the
 * close confirmation setting off, the process exits at once. Otherwise a dialog offers to exit or
 * to hide the window.
 */
package Drawing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import Settings.SettingsDialog;

final class CloseWindowListener extends WindowAdapter {
	private MainPanel owner;

	CloseWindowListener(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void windowClosing(WindowEvent windowEvent) {
		if (SettingsDialog.confirmClose()) {
			int response = JOptionPane.showOptionDialog(this.owner.frame, "Close or keep running Cindy in the background? (When in background: You can still close Cindy from the Tray icons, a.k.a. next to your sound/wifi settings etc.)", "Closing program", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[]{"Close", "Run in background"}, 0);
			// Option 0 is Close and 1 is Run in background, which disposes the frame while the
			// background threads keep the process alive. Closing the dialog returns -1 and leaves
			// the window open.
			if (response == 0) {
				System.exit(0);
				return;
			} else if (response == 1) {
				this.owner.frame.dispose();
			}
		} else {
			System.exit(0);
		}
	}
}
