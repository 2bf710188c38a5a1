/*
 * Records the panel's new size on MainPanel, where RefreshThread reapplies it, and resizes the
 * control panel to match.
 */
package Drawing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter {
	private MainPanel owner;

	ResizeListener(MainPanel mainPanel) {
		this.owner = mainPanel;
	}

	@Override
	public final void componentResized(ComponentEvent event) {
		this.owner.size = event.getComponent().getSize();
		this.owner.controlPanel.resize(this.owner.size);
	}
}
