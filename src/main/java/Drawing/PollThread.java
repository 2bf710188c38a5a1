package Drawing;

import java.io.File;
import java.util.concurrent.TimeUnit;

import Tools.LogPaths;

/**
 * Once a second, schedules an update when the viewed log changed, unless paused.
 */
final class PollThread extends Thread {
	private MainPanel owner;
	private String seenPath;
	private long seenLength;
	private long seenModified;

	PollThread(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void run() {
		while (true) {
			try {
				TimeUnit.SECONDS.sleep(1L);
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			String path = (MainPanel.activePanel == this.owner.overviewPanel) ? LogPaths.combatLogPath() : this.owner.controlPanel.pathField.getText();
			File file = new File(path);
			// scheduleUpdate skips a hidden window, so the log counts as seen only once it is shown.
			if (!MainPanel.paused && !this.owner.controlPanel.busy && this.owner.frame.isVisible()
					&& (!path.equals(this.seenPath) || file.length() != this.seenLength || file.lastModified() != this.seenModified)) {
				this.seenPath = path;
				this.seenLength = file.length();
				this.seenModified = file.lastModified();
				this.owner.scheduleUpdate(false);
			}
		}
	}
}
