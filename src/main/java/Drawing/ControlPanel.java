package Drawing;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import Data.Fight;
import Data.Group;
import Extra.Period;
import Settings.Layout;
import Settings.Theme;
import Tools.LogPaths;
import main.CombatStats;
import main.Main;

/**
 * The main view: a row of text buttons, the title, the player and monster tables with the TOTAL
 * row, and the graph of each player. Clicking a table row shows that row's figures.
 */
public final class ControlPanel extends ActivePanel {
	static final Font buttonFont = new Font("SansSerif", Font.BOLD, 13);
	static final Font textFont = new Font("SansSerif", Font.PLAIN, 15);
	static final Font titleFont = new Font("SansSerif", Font.BOLD, 24);
	static final int listTop = 130;
	static final int listRow = 26;
	private static final int buttonWidth = 122;
	private static final int tableY = 160;
	private static final int row = 22;
	private static final String[] graphModes = {"damage", "uncrit", "healing", "hit rate"};
	private static final int[] lengths = {0, 5, -1};

	public String viewMode = "Zone";
	public JTextField startField = new JTextField();
	public JTextField endField = new JTextField();
	public JTextField summaryField = new JTextField();
	public JTextField pathField = new JTextField();
	public Group selectedGroup;
	public Fight selectedFight;
	public String pendingFight;
	public boolean compareEnabled;
	public boolean autoSelect;
	public boolean busy;
	public int pageIndex;
	public Cache cache = new Cache();
	private MainPanel mainPanel;
	private int playerCount;
	private int tableRight;

	public ControlPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
		this.pathField.setText(LogPaths.combatLogPath());
		mainPanel.setDropTarget(new LogDropTarget(this));
	}

	public void refresh() {
		this.mainPanel.repaint();
	}

	/**
	 * Scales the layout so that all of it fits the panel.
	 */
	public void resize(Dimension size) {
		if (size.width > 0 && size.height > 0) {
			this.mainPanel.scale = Math.min(size.getWidth() / Layout.width, size.getHeight() / Layout.height);
			this.mainPanel.repaint();
		}
	}

	/**
	 * With compare on, the file is the one compared against; otherwise it is shown.
	 */
	public void loadFile(File file) {
		if (this.compareEnabled) {
			this.mainPanel.secondFile = file;
			this.mainPanel.scheduleUpdate(false);
		} else {
			setPath(file.getPath());
		}
	}

	public void setPath(String path) {
		synchronized (MainPanel.lock) {
			this.pathField.setText(path);
			// Another file's lines do not continue the lines parsed so far.
			this.mainPanel.resetNeeded = true;
		}
		// The log is shown whole: a session, group or fight picked in the last log is not in it.
		show("Zone", null, null, null);
	}

	/**
	 * Sets the view under lock, so an update never meets a half-set view, and updates it.
	 */
	void show(String mode, Fight fight, Group group, Period period) {
		synchronized (MainPanel.lock) {
			this.viewMode = mode;
			this.selectedFight = fight;
			if (group != null) {
				this.selectedGroup = group;
			}
			this.mainPanel.data.period = period;
		}
		this.mainPanel.setActivePanel(mode.equals("Simple") ? this.mainPanel.simplePanel : this);
		this.mainPanel.scheduleUpdate(false);
		this.mainPanel.repaint();
	}

	@Override
	public void paint(Graphics2D g) {
		paintButtons(g, new String[] {"Zone", "Overview", "Fight/Group", "Simple", "Graph: " + graphModes[CombatStats.mode],
				"Period: " + periodName(this.mainPanel.data.length), "Log path", "Compare " + (this.compareEnabled ? "on" : "off"),
				"Auto-select " + (this.autoSelect ? "on" : "off"), MainPanel.paused ? "Resume" : "Pause", "Note", "Settings"}, this.viewMode);
		g.setFont(titleFont);
		g.setColor(Theme.text);
		g.drawString(this.viewMode + "  " + this.mainPanel.data.titleText, 10, 80);
		g.setFont(textFont);
		g.drawString(this.mainPanel.data.subtitleText.toString(), 10, 105);
		g.setColor(Theme.line);
		g.drawString(this.pathField.getText() + (this.busy ? "   updating..." : "") + (MainPanel.paused ? "   paused" : "")
				+ "   (click a row for its figures)", 10, 128);
		if (!this.viewMode.equals("Zone") && this.summaryField.getText().length() > 0) {
			g.drawString("Note: " + this.summaryField.getText(), 700, 105);
		}
		if (this.cache.items.isEmpty()) {
			// Sorted once after each update, which clears the cache.
			List players = new ArrayList(CombatStats.playerStats);
			Collections.sort(players, new StartComparator(this));
			for (int i = 0; i < players.size(); i++) {
				((CombatStats) players.get(i)).colorIndex = i;
			}
			List monsters = new ArrayList(CombatStats.monsterStats);
			Collections.sort(monsters, new EndComparator(this));
			this.cache.items.addAll(players);
			this.cache.items.addAll(monsters);
			this.playerCount = players.size();
		}
		g.setColor(Theme.highlight);
		int width = CombatStats.drawHeaderRow(g, 0, tableY, 1);
		g.setFont(textFont);
		width = Math.max(width, CombatStats.drawHeaderRow(g, 0, tableY + row * (this.playerCount + 3), 2));
		this.tableRight = width + 40;
		g.setFont(textFont);
		CombatStats.total.drawRow(g, 0, tableY + row * (this.playerCount + 1), 1);
		for (int i = 0; i < this.cache.items.size() && rowY(i) < Layout.height - 10; i++) {
			CombatStats stats = (CombatStats) this.cache.items.get(i);
			if (i < this.playerCount) {
				g.setColor(stats.pickColor());
				g.fillRect(14, rowY(i) - 13, 18, 14);
			}
			g.setColor(Theme.text);
			stats.drawRow(g, 0, rowY(i), i < this.playerCount ? 1 : 2);
		}
		paintGraph(g, this.tableRight + 20);
	}

	private int rowY(int index) {
		// Player rows follow their header; monster rows follow the TOTAL row, a gap and their header.
		return tableY + row * (index < this.playerCount ? index + 1 : index + 4);
	}

	private void paintGraph(Graphics2D g, int left) {
		int top = tableY - 15;
		int bottom = Layout.height - 30;
		int right = Layout.width - 20;
		g.setColor(Theme.line);
		g.drawRect(left, top, right - left, bottom - top);
		g.drawString(graphModes[CombatStats.mode] + ", " + periodName(this.mainPanel.data.length), left + 5, top - 5);
		long first = Long.MAX_VALUE;
		long last = Long.MIN_VALUE;
		int max = 1;
		for (int i = 0; i < this.playerCount; i++) {
			CombatStats stats = (CombatStats) this.cache.items.get(i);
			for (int j = 0; j < stats.graphMarks.size(); j++) {
				long time = ((GraphMark) stats.graphMarks.get(j)).time;
				first = Math.min(first, time);
				last = Math.max(last, time);
			}
			max = Math.max(max, stats.maxValue);
		}
		for (int i = 0; i < this.playerCount; i++) {
			CombatStats stats = (CombatStats) this.cache.items.get(i);
			g.setColor(stats.pickColor());
			int lastX = -1;
			int lastY = 0;
			for (int j = 0; j < stats.graphMarks.size(); j++) {
				GraphMark mark = (GraphMark) stats.graphMarks.get(j);
				int x = left + (int) ((mark.time - first) * (right - left) / Math.max(1, last - first));
				int y = bottom - (int) ((long) mark.value * (bottom - top) / max);
				if (lastX >= 0) {
					g.drawLine(lastX, lastY, x, y);
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	private static String periodName(int length) {
		return length == 0 ? "each hit" : length > 0 ? length + " s avg" : "running";
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point point = toLayout(this.mainPanel, e);
		switch (buttonAt(point, 12)) {
			case 0 -> show("Zone", null, null, null);
			case 1 -> this.mainPanel.setActivePanel(this.mainPanel.overviewPanel);
			case 2 -> this.mainPanel.setActivePanel(this.mainPanel.fightPanel);
			case 3 -> show("Simple", this.selectedFight, null, this.mainPanel.data.period);
			case 4 -> {
				CombatStats.mode = (CombatStats.mode + 1) % graphModes.length;
				this.mainPanel.scheduleUpdate(false);
			}
			case 5 -> {
				int next = 0;
				while (next < lengths.length - 1 && lengths[next] != this.mainPanel.data.length) {
					next++;
				}
				this.mainPanel.data.length = lengths[(next + 1) % lengths.length];
				this.mainPanel.scheduleUpdate(false);
			}
			case 6 -> {
				String path = JOptionPane.showInputDialog(this.mainPanel.frame, "Combat log to show:", this.pathField.getText());
				if (path != null) {
					setPath(path.trim());
				}
			}
			case 7 -> this.compareEnabled = !this.compareEnabled;
			case 8 -> this.autoSelect = !this.autoSelect;
			case 9 -> MainPanel.paused = !MainPanel.paused;
			case 10 -> {
				// Zone mode clears the note at each update, so a note belongs to a picked part of the log.
				if (this.viewMode.equals("Zone")) {
					JOptionPane.showMessageDialog(this.mainPanel.frame, "Pick a session, group or fight first: the note is written for it.");
				} else {
					String note = JOptionPane.showInputDialog(this.mainPanel.frame, "Note for the summary file:", this.summaryField.getText());
					if (note != null) {
						this.summaryField.setText(note);
					}
				}
			}
			case 11 -> Main.settingsDialog.showDialog(false);
			default -> {
				synchronized (MainPanel.lock) {
					for (int i = 0; i < this.cache.items.size() && point.x < this.tableRight; i++) {
						if (point.y > rowY(i) - row + 5 && point.y <= rowY(i) + 5) {
							this.mainPanel.infoPanel.name = ((CombatStats) this.cache.items.get(i)).name;
							this.mainPanel.setActivePanel(this.mainPanel.infoPanel);
							break;
						}
					}
				}
			}
		}
		this.mainPanel.repaint();
	}

	/**
	 * Paints a row of text buttons along the top; those whose label holds marked are highlighted.
	 */
	static void paintButtons(Graphics2D g, String[] labels, String marked) {
		g.setFont(buttonFont);
		for (int i = 0; i < labels.length; i++) {
			int x = 10 + i * (buttonWidth + 3);
			g.setColor(Theme.line);
			g.drawRect(x, 10, buttonWidth, 30);
			g.setColor(marked != null && labels[i].contains(marked) ? Theme.highlight : Theme.text);
			g.drawString(labels[i], x + 6, 30);
		}
	}

	/**
	 * The index of the button at a point in layout units, or -1.
	 */
	static int buttonAt(Point point, int count) {
		int index = (point.x - 10) / (buttonWidth + 3);
		boolean inside = point.x >= 10 && point.y >= 10 && point.y <= 40 && (point.x - 10) % (buttonWidth + 3) <= buttonWidth;
		return inside && index < count ? index : -1;
	}

	/**
	 * The index of the list line at a point, for lines painted every listRow units from the
	 * baseline top, or -1.
	 */
	static int lineAt(Point point, int top) {
		int offset = point.y - top + listRow - 6;
		return offset >= 0 ? offset / listRow : -1;
	}

	/**
	 * A mouse event of the frame, in layout units.
	 */
	static Point toLayout(MainPanel mainPanel, MouseEvent e) {
		return new Point((int) ((e.getX() - Layout.offsetX) / mainPanel.scale), (int) ((e.getY() - Layout.offsetY) / mainPanel.scale));
	}

	/**
	 * The rows sorted for painting, players first; MainPanel.update clears them.
	 */
	public static final class Cache {
		public List items = new ArrayList();
	}
}
