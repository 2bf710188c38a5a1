/*
 * Draws the CombatStats entry found under name in statsByName: the header and its table row, six
 * text lines, then any extras as indented key: value lines. Its single Back button returns to the
 * control panel.
 */
package Drawing;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;

import Settings.Theme;
import Tools.Format;
import main.CombatStats;

/**
 * The figures of the row last clicked in the main view's tables, with all columns.
 */
public final class InfoPanel extends ActivePanel {
	/**
	 * Key into CombatStats.statsByName; with no entry under it, paint shows only a notice.
	 */
	String name;
	private MainPanel mainPanel;

	public InfoPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	@Override
	public void paint(Graphics2D g) {
		ControlPanel.paintButtons(g, new String[] {"Back"}, null);
		CombatStats stats = (CombatStats) CombatStats.statsByName.get(this.name);
		g.setFont(ControlPanel.titleFont);
		g.setColor(Theme.text);
		if (stats == null) {
			g.drawString("No figures for " + this.name, 10, 80);
			return;
		}
		g.drawString(stats.name, 10, 80);
		g.setFont(ControlPanel.textFont);
		g.setColor(Theme.highlight);
		CombatStats.drawHeaderRow(g, 0, 130, 0);
		g.setFont(ControlPanel.textFont);
		g.setColor(Theme.text);
		stats.drawRow(g, 0, 155, 0);
		// The last line is blank without extras, and otherwise heads the extras list below it.
		String[] lines = {
				"Damage: " + Format.number(stats.totalDamage) + "   per second: " + Format.number(stats.dps),
				"Damage received: " + Format.number(stats.damagedReceived) + "   recently: " + Format.number(stats.recentDamage)
						+ "   last: " + Format.number(stats.lastDamage),
				"Hits per second: " + String.format("%.2f", stats.hitsPerSecond) + "   time span: " + stats.durationMs / 1000.0 + " s",
				"First hit: " + (stats.firstHitTime == null ? "-" : stats.firstHitTime) + "   last hit: " + (stats.lastHitTime == null ? "-" : stats.lastHitTime),
				"Graph points: " + stats.graphMarks.size() + "   highest: " + Format.number(stats.maxValue),
				stats.extras == null ? "" : "In the selected fight:"};
		// Text lines start at 200, below the table row drawn at 155.
		int y = 200;
		for (int i = 0; i < lines.length; i++, y += ControlPanel.listRow) {
			g.drawString(lines[i], 10, y);
		}
		if (stats.extras != null) {
			// y carries on from the text lines, so the extras follow them one listRow apart.
			for (Iterator i = stats.extras.entrySet().iterator(); i.hasNext(); y += ControlPanel.listRow) {
				Map.Entry entry = (Map.Entry) i.next();
				g.drawString(entry.getKey() + ": " + entry.getValue(), 30, y);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Only a press on the Back button changes the view and repaints.
		if (ControlPanel.buttonAt(ControlPanel.toLayout(this.mainPanel, e), 1) == 0) {
			this.mainPanel.setActivePanel(this.mainPanel.controlPanel);
			this.mainPanel.repaint();
		}
	}
}
