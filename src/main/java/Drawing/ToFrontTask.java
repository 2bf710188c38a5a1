/*
 * Raises MainPanel's frame above other windows and repaints it, on the event thread.
 */
package Drawing;

final class ToFrontTask implements Runnable {
	private MainPanel owner;

	ToFrontTask(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void run() {
		this.owner.frame.toFront();
		this.owner.frame.repaint();
	}
}
