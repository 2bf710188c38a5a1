package Drawing;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import Extra.Period;
import Settings.Theme;
import Tools.LogPaths;

/**
 * The sessions of the live combat log; picking one shows it in the main view.
 */
public final class OverviewPanel extends ActivePanel {
	private MainPanel mainPanel;

	public OverviewPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * While this panel is active, MainPanel.update parses the live log.
	 */
	@Override
	public void activate() {
		follow();
		this.mainPanel.scheduleUpdate(false);
	}

	@Override
	public void deactivate() {
		follow();
	}

	/**
	 * A switch between the live log and another log starts the parse anew.
	 */
	private void follow() {
		synchronized (MainPanel.lock) {
			if (!LogPaths.combatLogPath().equals(this.mainPanel.controlPanel.pathField.getText())) {
				this.mainPanel.resetNeeded = true;
			}
		}
	}

	private List periods() {
		return new File(LogPaths.combatLogPath()).isFile() ? this.mainPanel.fileParser.periods : new ArrayList();
	}

	@Override
	public void paint(Graphics2D g) {
		ControlPanel.paintButtons(g, new String[] {"Back"}, null);
		g.setFont(ControlPanel.titleFont);
		g.setColor(Theme.text);
		g.drawString("Sessions of the live combat log", 10, 80);
		g.setFont(ControlPanel.textFont);
		g.setColor(Theme.line);
		g.drawString(LogPaths.combatLogPath() + (new File(LogPaths.combatLogPath()).isFile() ? "" : " is missing")
				+ (this.mainPanel.controlPanel.busy ? "   updating..." : ""), 10, 105);
		List periods = periods();
		for (int i = 0; i < periods.size(); i++) {
			Period period = (Period) periods.get(i);
			g.setColor(period == this.mainPanel.data.period ? Theme.highlight : Theme.text);
			g.drawString((i + 1) + ".   " + period.start + "  -  " + period.end + "   (" + period.end.difference(period.start) / 60000 + " min)",
					20, ControlPanel.listTop + ControlPanel.listRow * i);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point point = ControlPanel.toLayout(this.mainPanel, e);
		if (ControlPanel.buttonAt(point, 1) == 0) {
			this.mainPanel.setActivePanel(this.mainPanel.controlPanel);
			this.mainPanel.scheduleUpdate(false);
		} else {
			Period period = null;
			synchronized (MainPanel.lock) {
				int line = ControlPanel.lineAt(point, ControlPanel.listTop);
				if (line >= 0 && line < periods().size()) {
					period = (Period) periods().get(line);
				}
			}
			if (period != null) {
				// The session belongs to the live log, which the main view then shows.
				this.mainPanel.controlPanel.pathField.setText(LogPaths.combatLogPath());
				this.mainPanel.controlPanel.show("Overview", null, null, period);
			}
		}
		this.mainPanel.repaint();
	}
}
