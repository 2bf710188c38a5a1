/*
 * Draws one fight's player figures as a table sorted by damage, with the trophy beside the top
 * row. The fight is the entry converter's defaultFight when auto-select is on or no fight is
 * selected, else the control panel's selected fight; the second button toggles auto-select.
 */
package Drawing;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import Data.Fight;
import Data.Stats;
import Settings.Theme;
import Tools.Format;

/**
 * One fight's figures per player, the player with the most damage first, with the trophy.
 */
public final class SimplePanel extends ActivePanel {
	private MainPanel mainPanel;

	public SimplePanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * Reads a player's "Damage" stat, unboxed as an int for the sort.
	 */
	private static int damage(Fight fight, Object name) {
		return (Integer) ((Stats) fight.playerStats.get(name)).get("Damage");
	}

	@Override
	public void paint(Graphics2D g) {
		ControlPanel controlPanel = this.mainPanel.controlPanel;
		ControlPanel.paintButtons(g, new String[] {"Back", "Auto-select " + (controlPanel.autoSelect ? "on" : "off")}, null);
		// With auto-select, or nothing picked, the newest fight is shown.
		Fight fight = controlPanel.autoSelect || controlPanel.selectedFight == null ? this.mainPanel.entryConverter.defaultFight : controlPanel.selectedFight;
		g.setFont(ControlPanel.titleFont);
		g.setColor(Theme.text);
		if (fight == null) {
			g.drawString("No fight yet", 10, 80);
			return;
		}
		g.drawString((fight.subtitle == null ? "" : fight.subtitle) + "   " + fight.label + "  -  " + fight.end, 10, 80);
		g.setFont(ControlPanel.textFont);
		List names = new ArrayList(fight.playerStats.keySet());
		// Comparing b before a makes the order descending, so the most damage comes first.
		Collections.sort(names, (a, b) -> Integer.compare(damage(fight, b), damage(fight, a)));
		for (int i = 0; i < names.size(); i++) {
			Stats stats = (Stats) fight.playerStats.get(names.get(i));
			int y = ControlPanel.listTop + ControlPanel.listRow * (i + 1);
			// The header is drawn once, from the first player's stat keys, on the listTop row;
			// players start one row below it.
			if (i == 0) {
				g.setColor(Theme.highlight);
				g.drawString("Name", 50, ControlPanel.listTop);
				int x = 250;
				for (Iterator j = stats.keySet().iterator(); j.hasNext(); x += 150) {
					g.drawString("" + j.next(), x, ControlPanel.listTop);
				}
				// The trophy sits left of the first, highest-damage row, 19 units above its
				// baseline.
				g.drawImage(this.mainPanel.trophyImage, 14, y - 19, 24, 24, null);
			}
			g.setColor(Theme.text);
			g.drawString("" + names.get(i), 50, y);
			int x = 250;
			// Values are placed at x 250, 400, 550 and so on, the same steps as the header keys;
			// Integer values get thousands separators, so 1234 shows as 1,234.
			for (Iterator j = stats.values().iterator(); j.hasNext(); x += 150) {
				Object value = j.next();
				g.drawString(value instanceof Integer ? Format.number((Integer) value) : "" + value, x, y);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point point = ControlPanel.toLayout(this.mainPanel, e);
		int button = ControlPanel.buttonAt(point, 2);
		if (button == 0) {
			this.mainPanel.setActivePanel(this.mainPanel.controlPanel);
		} else if (button == 1) {
			this.mainPanel.controlPanel.autoSelect = !this.mainPanel.controlPanel.autoSelect;
		}
		this.mainPanel.repaint();
	}
}
