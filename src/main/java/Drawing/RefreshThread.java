/*
 * Checks for updates off the event thread one second after start, then hourly without end. The
 * result and a control panel resize are applied on the event thread. Interrupts are only logged.
 */
package Drawing;

import java.awt.EventQueue;
import java.util.concurrent.TimeUnit;

final class RefreshThread extends Thread {
	private MainPanel owner;

	RefreshThread(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void run() {
		try {
			TimeUnit.SECONDS.sleep(1L);
		}
		catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		while (true) {
			boolean updateAvailable = MainPanel.checkUpdateAvailable();
			EventQueue.invokeLater(() -> {
				this.owner.showUpdateButton = updateAvailable;
				// size is null until the first resize event.
				if (this.owner.size != null) this.owner.controlPanel.resize(this.owner.size);
				this.owner.repaint();
			});
			try {
				TimeUnit.HOURS.sleep(1L);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
