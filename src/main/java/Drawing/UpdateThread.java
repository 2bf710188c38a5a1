/*
 * Runs MainPanel.update after a 10 ms pause, marking the control panel busy first and holding
 * MainPanel.lock so paints wait.
 */
package Drawing;

final class UpdateThread extends Thread {
	private MainPanel owner;

	UpdateThread(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(10L);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.owner.controlPanel.busy = true;
		synchronized (MainPanel.lock) {
			this.owner.update();
		}
	}
}
