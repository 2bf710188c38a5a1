/*
 * Draws the fights column and the groups column, each counted back from the end of its list so the
 * last entry comes first, 28 rows a page. Both columns share controlPanel.pageIndex, which the
 * Newer and Older buttons step. A press reads the button or row under the shared lock, then pick
 * hands the chosen fight or group, with the period it spans, to controlPanel.show.
 */
package Drawing;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import Data.Fight;
import Data.Group;
import Extra.Period;
import Settings.Theme;

/**
 * The fights and the groups of fights of the log, newest first, a page at a time; picking one
 * shows it in the main view.
 */
public final class FightPanel extends ActivePanel {
	private static final int lines = 28;
	/**
	 * Left edge of the groups column; presses left of it pick from the groups only when x reaches
	 * this value, otherwise from the fights.
	 */
	private static final int groupX = 820;
	private MainPanel mainPanel;

	public FightPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * With 60 entries, page 1 and row 0 give index 60 - 1 - 28 - 0 = 31; a null list or a negative
	 * index gives null, which paint leaves blank.
	 */
	private Object at(List list, int line) {
		int index = list == null ? -1 : list.size() - 1 - this.mainPanel.controlPanel.pageIndex * lines - line;
		return index >= 0 ? list.get(index) : null;
	}

	@Override
	public void paint(Graphics2D g) {
		ControlPanel controlPanel = this.mainPanel.controlPanel;
		ControlPanel.paintButtons(g, new String[] {"Back", "Newer", "Older"}, null);
		g.setFont(ControlPanel.titleFont);
		g.setColor(Theme.text);
		g.drawString("Fights", 10, 80);
		g.drawString("Groups", groupX, 80);
		g.setFont(ControlPanel.textFont);
		g.setColor(Theme.line);
		g.drawString("page " + (controlPanel.pageIndex + 1), 10, 105);
		for (int i = 0; i < lines; i++) {
			int y = ControlPanel.listTop + ControlPanel.listRow * i;
			Fight fight = (Fight) at(this.mainPanel.currentEntries, i);
			if (fight != null) {
				g.setColor(fight == controlPanel.selectedFight ? Theme.highlight : Theme.text);
				// The span from label to end is divided by 1000 and shown as seconds.
				g.drawString(fight.label + "   " + fight.end.difference(fight.label) / 1000 + " s   " + (fight.subtitle == null ? "" : fight.subtitle)
						+ "   " + fight.playerStats.size() + " players", 10, y);
			}
			Group group = (Group) at(this.mainPanel.groupList, i);
			if (group != null) {
				g.setColor(group == controlPanel.selectedGroup ? Theme.highlight : Theme.text);
				g.drawString(group.name + "   " + group.startTime + "  -  " + group.endTime, groupX, y);
			}
		}
	}

	/**
	 * Shows a picked fight or group of fights in the main view.
	 */
	void pick(Object item) {
		if (item instanceof Fight fight) {
			this.mainPanel.controlPanel.show("Fight", fight, null, new Period(fight.label, fight.end));
		} else if (item instanceof Group group) {
			this.mainPanel.controlPanel.show("Group", null, group, new Period(group.startTime, group.endTime));
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point point = ControlPanel.toLayout(this.mainPanel, e);
		ControlPanel controlPanel = this.mainPanel.controlPanel;
		Object item = null;
		synchronized (MainPanel.lock) {
			int button = ControlPanel.buttonAt(point, 3);
			int line = ControlPanel.lineAt(point, ControlPanel.listTop);
			if (button == 0) {
				this.mainPanel.setActivePanel(controlPanel);
			} else if (button == 1 && controlPanel.pageIndex > 0) {
				controlPanel.pageIndex--;
			} else if (button == 2 && (at(this.mainPanel.currentEntries, lines) != null || at(this.mainPanel.groupList, lines) != null)) {
				// Older turns only when either list has an entry at row 28, the first of the next
				// page: 30 fights on page 0 give index 1, while 28 give -1.
				controlPanel.pageIndex++;
			} else if (button < 0 && line >= 0 && line < lines) {
				// An empty row yields null, which pick ignores.
				item = at(point.x < groupX ? this.mainPanel.currentEntries : this.mainPanel.groupList, line);
			}
		}
		pick(item);
		this.mainPanel.repaint();
	}
}
