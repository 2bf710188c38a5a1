/*
 * Hosts the application's main window. The constructor builds the frame, five sub-panels and the
 * background threads, and paintComponent scales the drawing and paints only the panel that
 * setActivePanel chose last. update reads the log incrementally, rebuilds fights, groups and the
 * static CombatStats collections, then repaints. UpdateThread runs update while holding the static
 * lock, the same monitor paintComponent holds, so a paint never sees a half-built model. The
 * static update methods check for and install launcher packages, serialised on UpdateWindow.class
 * so the hourly check and a click on the update button do not overlap.
 */
package Drawing;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import Converters.EntryConverter;
import Converters.ExportTarget;
import Converters.FileParser;
import Converters.Text;
import Data.Event;
import Data.Fight;
import Data.Group;
import Data.Stats;
import Data.Store;
import Extra.Period;
import Settings.Layout;
import Settings.PreferenceStore;
import Settings.Theme;
import Tools.Launcher;
import Tools.LogPaths;
import main.CombatStats;
import main.LogBackupService;
import main.UpdateWindow;

public final class MainPanel extends JPanel implements ClipboardOwner, FocusListener, KeyListener, MouseListener, MouseMotionListener {
	/**
	 * Resolved relative to the working directory. Its canonical parent is where packages are
	 * installed and where binaries/bin is looked up.
	 */
	private static final File dataDir = new File("../../../../../" + Launcher.folder);
	/**
	 * True while a manual update thread runs. compareAndSet in startManualUpdate lets only one run
	 * at a time.
	 */
	private static final AtomicBoolean updateRunning = new AtomicBoolean();
	/**
	 * Monitor shared by paintComponent and UpdateThread, so painting waits while update rewrites
	 * the model.
	 */
	static final Object lock = new Object();

	/**
	 * Set when the log must be reparsed from its first entry. It starts true so the first update
	 * does a full parse.
	 */
	public boolean resetNeeded = true;
	/**
	 * Count of primary-file entries already parsed. update feeds only entries from this index
	 * onward.
	 */
	private int offset = 0;
	public JFrame frame = new JFrame();
	public boolean keepState = false;
	/**
	 * Log to compare against on the next update. update clears it after every completed pass.
	 */
	public File secondFile = null;
	public Store data = new Store();
	public FileParser fileParser = new FileParser();
	public EntryConverter entryConverter = new EntryConverter();
	public List allEntries = new ArrayList();
	public List currentEntries = null;
	public List groupList;
	/**
	 * Primary file's entry count at the last pass, used to detect a shrunk or first-time log.
	 */
	private int previousCount = 0;
	public double scale = 1.0;
	public static ActivePanel activePanel;
	public ControlPanel controlPanel;
	public InfoPanel infoPanel;
	public OverviewPanel overviewPanel;
	public SimplePanel simplePanel;
	public FightPanel fightPanel;
	List panels = new ArrayList();
	Graphics2D graphics;
	/**
	 * Entries of the live combat log, filled only when update runs with the overview panel active.
	 */
	public static List parsedLog;
	public boolean dirty = false;
	BufferedImage trophyImage;
	public static int mouseX;
	public static int mouseY;
	int counter = 0;
	public static boolean paused = false;
	public boolean inputReceived = false;
	public boolean showUpdateButton = false;
	private BufferedImage updateIconNormal;
	private BufferedImage updateIconBright;
	private BufferedImage updateIconHover;
	Dimension size;
	private long frameCount = 0;
	private long lastFpsTime = System.currentTimeMillis();
	private long lastBlinkTime;
	private BufferedImage currentIcon = null;
	private boolean buttonHovered = false;
	private static int updateCount = 0;

	public MainPanel() throws IOException {
		System.out.println("Program started");
		trophyImage = ImageIO.read(new File("./res/trophy.png"));
		updateIconNormal = ImageIO.read(new File("./res/update.png"));
		// Two brighter copies of the update icon are made once: 1.25 for blinking and 1.45 for
		// hover. filter writes into the same image it reads.
		updateIconBright = ExportTarget.createIcon(updateIconNormal);
		new RescaleOp(1.25f, 0, null).filter(updateIconBright, updateIconBright);
		updateIconHover = ExportTarget.createIcon(updateIconNormal);
		new RescaleOp(1.45f, 0, null).filter(updateIconHover, updateIconHover);
		controlPanel = new ControlPanel(this);
		panels.add(controlPanel);
		infoPanel = new InfoPanel(this);
		panels.add(infoPanel);
		overviewPanel = new OverviewPanel(this);
		panels.add(overviewPanel);
		simplePanel = new SimplePanel(this);
		panels.add(simplePanel);
		fightPanel = new FightPanel(this);
		panels.add(fightPanel);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Fits the layout into the screen and leaves 5% of the height free. For a 1920 by 1080
		// screen and a 1600 by 900 layout, 1920/1600 = 1.2 and 1026/900 = 1.14, so scale is 1.14
		// and the window is 1824 by 1026.
		scale = Math.min((float) screenSize.width / Layout.width, (float) (screenSize.height * 0.95) / Layout.height);
		int width = (int) (Layout.width * scale);
		int height = (int) (Layout.height * scale);
		frame = new JFrame();
		frame.setSize(width, height);
		frame.setLocationRelativeTo(null);
		frame.addMouseMotionListener(this);
		// Closing is left to CloseWindowListener, which may exit, hide the window or keep it open.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new CloseWindowListener(this));
		frame.setResizable(true);
		frame.addMouseListener(this);
		frame.addFocusListener(this);
		frame.addKeyListener(this);
		frame.add(this);
		// Needs the panels built above, since it registers the control panel's listeners on the
		// frame.
		setActivePanel(controlPanel);
		addComponentListener(new ResizeListener(this));
		RefreshThread refreshThread = new RefreshThread(this);
		refreshThread.start();
		PollThread pollThread = new PollThread(this);
		pollThread.start();
		// Runs on the event thread once construction is finished.
		EventQueue.invokeLater(new ToFrontTask(this));
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		this.frameCount++;
		// Logs the paint count every five seconds and restarts the count.
		if (System.currentTimeMillis() - lastFpsTime >= 5000) {
			lastFpsTime = System.currentTimeMillis();
			System.out.println(new Date() + " PAINT-" + this.frameCount);
			this.frameCount = 0;
		}
		synchronized (MainPanel.lock) {
			this.graphics = (Graphics2D) g;
			// The transform is saved before scaling and restored at the end, so the scale does not
			// pile up on the shared Graphics.
			AffineTransform transform = this.graphics.getTransform();
			this.graphics.scale(scale, scale);
			Dimension size = frame.getSize();
			this.graphics.setColor(Theme.background);
			// Frame sizes are divided by scale because drawing is in layout units after
			// graphics.scale.
			this.graphics.fillRect(0, 0, (int) (size.getWidth() / scale), (int) (size.getHeight() / scale));
			if (this.showUpdateButton) {
				// Dividing by scale makes the button 55 screen pixels wide and 10 pixels from the
				// layout's right edge after scaling. mouseX and mouseY are already in layout
				// units, so the hit test compares like units.
				int buttonSize = (int) (55 / scale);
				int buttonX = (int) (Layout.width - 65.0 / scale);
				int buttonY = 5;
				if (mouseX >= buttonX && mouseX <= buttonX + buttonSize && mouseY >= buttonY && mouseY <= buttonY + buttonSize) {
					this.currentIcon = this.updateIconHover;
					this.buttonHovered = true;
				} else {
					// Blink between the normal and bright icon once per second
					if (System.currentTimeMillis() - this.lastBlinkTime > 1000) {
						// currentIcon starts null and lastBlinkTime starts at 0, so the first
						// paint shows the normal icon. After a hover, the hover icon gives way to
						// the normal one at the next toggle.
						this.currentIcon = (this.currentIcon == this.updateIconNormal) ? this.updateIconBright : this.updateIconNormal;
						this.lastBlinkTime = System.currentTimeMillis();
					}
					this.buttonHovered = false;
				}
				this.graphics.drawImage(this.currentIcon, buttonX, buttonY, buttonSize, buttonSize, null);
			} else {
				this.buttonHovered = false;
			}
			// Only the list entry equal to the static activePanel is painted.
			for (Iterator i = this.panels.iterator(); i.hasNext(); ) {
				ActivePanel activePanel = (ActivePanel) i.next();
				if (MainPanel.activePanel == activePanel) {
					activePanel.paint(this.graphics);
					break;
				}
			}
			this.graphics.setTransform(transform);
		}
	}

	/**
	 * Fills the start and end fields from the view mode, then builds the title and subtitle Text
	 * from whatever they hold. Zone mode also empties the model and the period. In Overview, the
	 * end field stays blank when data.period ends where the last parsed period ends, compared by
	 * toString. It needs data.period set in Overview, at least one parsed period there, and
	 * selectedGroup set in Group mode.
	 */
	private void refreshInfoText() {
		if (this.controlPanel.viewMode.equals("Zone")) {
			this.controlPanel.startField.setText("");
			this.controlPanel.endField.setText("");
			this.data.entries.clear();
			this.data.groups.clear();
			this.data.players.clear();
			this.controlPanel.summaryField.setText("");
			this.data.period = null;
		} else if (this.controlPanel.viewMode.equals("Overview")) {
			this.controlPanel.startField.setText("" + this.data.period.start);
			if (((Period) this.fileParser.periods.get(this.fileParser.periods.size() - 1)).end.toString().equals(this.data.period.end.toString())) {
				this.controlPanel.endField.setText("");
			} else {
				this.controlPanel.endField.setText("" + this.data.period.end);
			}
		} else if (this.controlPanel.viewMode.equals("Group")) {
			this.controlPanel.startField.setText("" + this.controlPanel.selectedGroup.name);
			this.controlPanel.endField.setText("" + this.controlPanel.selectedGroup.startTime);
		} else if (this.controlPanel.viewMode.equals("Fight") || this.controlPanel.viewMode.equals("Simple")) {
			if (this.controlPanel.selectedFight != null) {
				this.controlPanel.startField.setText("" + this.controlPanel.selectedFight.label);
				this.controlPanel.endField.setText("" + this.controlPanel.selectedFight.subtitle);
			} else if (this.data.period != null) {
				this.controlPanel.startField.setText("" + this.data.period.start);
				this.controlPanel.endField.setText("" + this.data.period.end);
			}
		}
		this.controlPanel.refresh();
		this.data.titleText = new Text(this.controlPanel.startField.getText());
		this.data.subtitleText = new Text(this.controlPanel.endField.getText());
	}

	/**
	 * One refresh pass, which UpdateThread runs holding MainPanel.lock. refreshInfoText runs
	 * before parsing and again after a fight may have been picked. Every path clears
	 * controlPanel.busy.
	 */
	public final void update() {
		System.out.println(new Date() + " UPDATE-" + ++updateCount);
		refreshInfoText();
		String path;
		// The overview panel always reads the live combat log, and other panels read the path
		// typed in the control panel.
		if (activePanel == this.overviewPanel) {
			path = LogPaths.combatLogPath();
		} else {
			path = this.controlPanel.pathField.getText();
		}
		File file = new File(path);
		// && binds tighter than ||. The pass runs when the file exists, or when compare mode is
		// off and the overview is not active, even if the path is not a file.
		if (!this.controlPanel.compareEnabled && activePanel != this.overviewPanel || file.isFile()) {
			if (activePanel == this.overviewPanel) {
				parsedLog = FileParser.parseFile(this, file);
			}
			List fileEntries = FileParser.parseFile(this, file);
			List entriesToUse = fileEntries;
			if (this.secondFile != null && this.controlPanel.compareEnabled) {
				File compareFile;
				try {
					// The second file is used unless compareLogs returns 1 or the overview is
					// active. In those cases the primary path is parsed again.
					if (LogBackupService.compareLogs(file, this.secondFile) != 1 && activePanel != this.overviewPanel) {
						compareFile = this.secondFile;
					} else {
						compareFile = new File(path);
					}
				}
				catch (IOException e1) {
					e1.printStackTrace();
					// The next update shows the primary file, and the UI is not left waiting.
					this.secondFile = null;
					this.controlPanel.busy = false;
					return;
				}
				entriesToUse = FileParser.parseFile(this, compareFile);
			}
			// A reset is forced when the log shrank or nothing was counted before. Having 500
			// entries last time and 20 now means the file was replaced.
			this.resetNeeded |= entriesToUse.size() < this.previousCount || this.previousCount == 0;
			// entriesToUse differs from fileEntries only when secondFile is set, so both branches
			// store the primary file's count.
			this.previousCount = (this.secondFile == null) ? entriesToUse.size() : fileEntries.size();
			if (!this.resetNeeded && this.controlPanel.compareEnabled) {
				try {
					// A result of 1 when comparing the saved log copy with the current file also
					// forces a reset.
					int result = LogBackupService.compareLogs(new File(LogPaths.logCopyPath), file);
					if (result == 1) {
						this.resetNeeded = true;
					}
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Clears the selection, page, offset, parser state and all static CombatStats
			// collections, so the rest of the pass rebuilds from entry 0.
			if (this.resetNeeded) {
				System.out.println("RESET");
				this.controlPanel.selectedFight = null;
				this.controlPanel.pageIndex = 0;
				this.offset = 0;
				CombatStats.playerStats.clear();
				CombatStats.monsterStats.clear();
				CombatStats.statsByName.clear();
				this.fileParser.reset();
				this.currentEntries = null;
				this.allEntries.clear();
				this.entryConverter.defaultFight = null;
			}
			// keepState preserves the cache and model lists for one pass unless a reset is due. It
			// is cleared at the end.
			if (!this.keepState || this.resetNeeded) {
				this.controlPanel.cache.items.clear();
				this.data.entries.clear();
				this.data.groups.clear();
				this.data.players.clear();
			}
			// Only entries past offset are parsed. With offset 120 and 150 entries, 30 go to
			// parseEntries and are appended to allEntries.
			List newEntries = entriesToUse.subList(this.offset, entriesToUse.size());
			List newEvents = new ArrayList();
			if (newEntries != null) {
				List events = this.fileParser.parseEntries(newEntries);
				this.allEntries.addAll(events);
				this.currentEntries = this.entryConverter.convert(this.resetNeeded, this.allEntries, this.data);
				List summaries = EntryConverter.summarize(this.currentEntries, this.data);
				// In Simple mode, a pendingFight label selects the matching fight once and is then
				// cleared. Without one, compare mode falls back to the converter's default fight
				// after a reset or when autoSelect is on.
				if (this.controlPanel.viewMode.equals("Simple")) {
					if (this.controlPanel.pendingFight != null) {
						for (Iterator i = this.currentEntries.iterator(); i.hasNext(); ) {
							Fight fight;
							if ((fight = (Fight) i.next()).label.toString().equals(this.controlPanel.pendingFight)) {
								this.controlPanel.selectedFight = fight;
								break;
							}
						}
						this.controlPanel.pendingFight = null;
					} else if (this.controlPanel.compareEnabled && (this.resetNeeded || this.controlPanel.autoSelect)) {
						this.controlPanel.selectedFight = this.entryConverter.defaultFight;
					}
				}
				refreshInfoText();
				// Groups are built from the summaries and linked to the fights before the merge.
				this.groupList = this.entryConverter.toGroups(summaries);
				this.entryConverter.linkGroups(this.currentEntries, this.groupList, this.fileParser);
				List mergedEntries = EntryConverter.merge(this.allEntries, this.currentEntries, this.data);
				// Visibility is rebuilt each pass. All stats are hidden here, then re-marked
				// visible for every source or target name in a merged event that passes the kind
				// check. New names are created in monsterStats when ExportTarget.excludes matches
				// them, and in playerStats otherwise.
				for (Iterator i = CombatStats.statsByName.values().iterator(); i.hasNext(); ) {
					CombatStats stats;
					(stats = (CombatStats) i.next()).visible = false;
				}
				for (Iterator i = mergedEntries.iterator(); i.hasNext(); ) {
					Event playerEvent;
					if ((playerEvent = (Event) i.next()).kind != "S") {
						String[] playerNames = {playerEvent.source, playerEvent.target};
						for (int j = 0; j < playerNames.length; j++) {
							String playerName;
							if (!CombatStats.statsByName.containsKey(playerName = playerNames[j])) {
								CombatStats stats = new CombatStats(playerName);
								if (!ExportTarget.excludes(playerName)) {
									CombatStats.playerStats.add(stats);
								} else {
									CombatStats.monsterStats.add(stats);
								}
								CombatStats.statsByName.put(playerName, stats);
							} else {
								CombatStats stats = (CombatStats) CombatStats.statsByName.get(playerName);
								stats.visible = true;
							}
						}
					}
				}
				// Both lists are walked backwards so that removing index i does not shift entries
				// still to come. Hidden names leave the list and the map, visible ones are reset,
				// and players get the selected fight's Stats for their name as extras when that
				// fight has them.
				for (int i = CombatStats.playerStats.size() - 1; i >= 0; i--) {
					String name = ((CombatStats) CombatStats.playerStats.get(i)).name;
					if (!((CombatStats) CombatStats.playerStats.get(i)).visible) {
						CombatStats.statsByName.remove(name);
						CombatStats.playerStats.remove(i);
					} else {
						((CombatStats) CombatStats.playerStats.get(i)).reset();
						if (this.controlPanel.selectedFight != null && this.controlPanel.selectedFight.playerStats != null) {
							((CombatStats) CombatStats.playerStats.get(i)).extras = (Stats) this.controlPanel.selectedFight.playerStats.get(name);
						}
					}
				}
				for (int i = CombatStats.monsterStats.size() - 1; i >= 0; i--) {
					if (!((CombatStats) CombatStats.monsterStats.get(i)).visible) {
						CombatStats.statsByName.remove(((CombatStats) CombatStats.monsterStats.get(i)).name);
						CombatStats.monsterStats.remove(i);
					} else {
						((CombatStats) CombatStats.monsterStats.get(i)).reset();
					}
				}
				// Only the events that filter keeps against data.entries go to processEvents.
				newEvents = EntryConverter.filter(mergedEntries, this.data.entries);
			}
			// Rebinds the selection to a fresh Group. Scanning from the end, the first group
			// starting at or before the old selection's start wins.
			if (this.controlPanel.viewMode.equals("Group")) {
				for (int i = this.groupList.size() - 1; i >= 0; i--) {
					Group group;
					if (
							(group = (Group) this.groupList.get(i)).startTime.millis() <= this.controlPanel.selectedGroup.startTime.millis()) {
						this.controlPanel.selectedGroup = group;
						break;
					}
				}
			}
			// Takes the period whose half-open range [start, end) holds the fight's time. A fight
			// exactly at a period's end falls in the next one.
			if (this.controlPanel.viewMode.equals("Simple") && (this.controlPanel.selectedFight != null)) {
				long fightTime = this.controlPanel.selectedFight.label.millis();
				for (Iterator i = this.fileParser.periods.iterator(); i.hasNext(); ) {
					Period period;
					if (
							fightTime >= (period = (Period) i.next()).start.millis() &&
							fightTime < period.end.millis()) {
						this.data.period = period;
						break;
					}
				}
			}
			CombatStats.processEvents(newEvents, CombatStats.statsByName, this.data);
			// Offset moves to the primary file's size, so the next pass parses only appended
			// entries.
			this.offset = fileEntries.size();
			this.secondFile = null;
			this.resetNeeded = false;
			this.keepState = false;
			this.controlPanel.busy = false;
			repaint();
		} else {
			// Nothing was read, but busy is still released so the control panel does not wait
			// forever.
			this.controlPanel.busy = false;
		}
	}

	/**
	 * The window must be showing before measuring, since getLocationOnScreen needs a showing
	 * component. The gap between the panel and frame positions is the border and title height,
	 * which mouseMoved subtracts.
	 */
	public final void showWindow(boolean show) {
		this.frame.setVisible(show);
		if (show) {
			Layout.offsetX = getLocationOnScreen().x - this.frame.getLocationOnScreen().x;
			Layout.offsetY = getLocationOnScreen().y - this.frame.getLocationOnScreen().y;
		}
	}

	/**
	 * Each call starts a new UpdateThread, and only when the window is visible or print is set.
	 */
	public final void scheduleUpdate(boolean print) {
		if (this.frame.isVisible() || print) {
			UpdateThread updateThread = new UpdateThread(this);
			updateThread.start();
		}
	}

	/**
	 * Moves the frame's mouse, wheel and key listeners from the old panel to the new one. Choosing
	 * the current panel again does nothing, so listeners are never added twice.
	 */
	public final void setActivePanel(ActivePanel panel) {
		if (activePanel == null || !activePanel.equals(panel)) {
			if (activePanel != null) {
				activePanel.deactivate();
				this.frame.removeMouseListener(activePanel);
				this.frame.removeMouseWheelListener(activePanel);
				this.frame.removeKeyListener(activePanel);
			}
			panel.activate();
			this.frame.addMouseListener(panel);
			this.frame.addMouseWheelListener(panel);
			this.frame.addKeyListener(panel);
			activePanel = panel;
		}
	}

	@Override
	public final void mouseDragged(MouseEvent mouseEvent) {}

	@Override
	public final void mouseMoved(final MouseEvent e) {
		// Converts frame coordinates to layout units. With offsetX 8, scale 1.14 and x 236, mouseX
		// is (236 - 8) / 1.14 = 200.
		mouseX = (int) ((e.getX() - Layout.offsetX) / scale);
		mouseY = (int) ((e.getY() - Layout.offsetY) / scale);
		this.inputReceived = true;
	}

	@Override
	public final void mouseClicked(MouseEvent mouseEvent) {}

	@Override
	public final void mousePressed(MouseEvent mouseEvent) {
		// Focus moves to the frame so the key listeners registered on it get keys. A press while
		// the update button is hovered starts a manual update.
		this.frame.requestFocus();
		this.inputReceived = true;
		if (this.showUpdateButton && this.buttonHovered) {
			startManualUpdate();
		}
	}

	@Override
	public final void mouseReleased(MouseEvent mouseEvent) {}

	@Override
	public final void mouseEntered(MouseEvent mouseEvent) {}

	@Override
	public final void mouseExited(MouseEvent mouseEvent) {}

	@Override
	public final void focusGained(FocusEvent focusEvent) {}

	@Override
	public final void focusLost(FocusEvent focusEvent) {}

	@Override
	public final void lostOwnership(Clipboard clipboard, Transferable transferable) {}

	@Override
	public final void keyTyped(KeyEvent keyEvent) {}

	@Override
	public final void keyPressed(KeyEvent e) {
		this.inputReceived = true;
	}

	@Override
	public final void keyReleased(KeyEvent keyEvent) {}

	/**
	 * Runs the update on a worker thread so downloads do not block the event thread. A call while
	 * one is running is ignored, and the finally block always releases the flag.
	 */
	public static void startManualUpdate() {
		if (updateRunning.compareAndSet(false, true)) {
			new Thread(() -> {
				try {
					synchronized (UpdateWindow.class) {
						// A pending package that fails to install stops the launch
						if (!isUpdatePending() || installPending()) {
							// Start the bundled launcher in update mode
							// The launcher folder sits beside the canonical parent of dataDir.
							File binaries = new File(dataDir.getCanonicalFile().getParentFile(), "binaries/bin");
							// start does not wait for the launcher process to finish.
							new ProcessBuilder(new File(binaries, Tools.Platform.javaExecutable).getPath(), "-m", "Cindy/main.Launcher", "--update")
									.directory(binaries).start();
						}
					}
				}
				catch (IOException e) {
					// The dialog is posted to the event thread because this runs on the worker.
					e.printStackTrace();
					EventQueue.invokeLater(() -> JOptionPane.showMessageDialog(null,
							"Could not start the update: " + e.getMessage(), "Update failed", JOptionPane.ERROR_MESSAGE));
				}
				finally {
					updateRunning.set(false);
				}
			}, "Manual update").start();
		}
	}

	/**
	 * Called hourly by RefreshThread. With auto-update on, a pending package is installed at once
	 * and then no longer counts as pending. downloadLauncher is evaluated first, so it runs on
	 * every call.
	 */
	static boolean checkUpdateAvailable() {
		synchronized (UpdateWindow.class) {
			boolean packagePending = MainPanel.isUpdatePending();
			if (packagePending && PreferenceStore.isAutoUpdate()) {
				try {
					if (installPending()) {
						packagePending = false;
					}
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			return UpdateWindow.downloadLauncher() || packagePending;
		}
	}

	private static boolean installPending() throws IOException {
		// The progress window is disposed on the event thread only after a successful install,
		// which is the only case returning true.
		JFrame progressFrame = UpdateWindow.createWindow(WindowConstants.DISPOSE_ON_CLOSE, 1);
		boolean installed = false;
		if (UpdateWindow.updateCindy(UpdateWindow.launcherPackageFile, UpdateWindow.launcherArchiveUrl, dataDir.getCanonicalFile().getParent())) {
			installed = true;
			EventQueue.invokeLater(progressFrame::dispose);
		}
		return installed;
	}

	private static boolean isUpdatePending() {
		// A package counts as pending when downloadIfChanged returns true for the package URL.
		return UpdateWindow.downloadIfChanged(UpdateWindow.getPackageUrl(), UpdateWindow.launcherPackageFile, false);
	}

	/**
	 * Hashes the file with SHA-256, reading 1024 bytes at a time until read returns -1 and
	 * skipping empty reads. Any failure, such as a missing file, prints the trace and returns
	 * null.
	 */
	private static byte[] sha256File(String filePath) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[1024];
			InputStream inputStream = new FileInputStream(filePath);
			int bytes;
			do {
				if ((bytes = inputStream.read(buffer)) > 0) {
					messageDigest.update(buffer, 0, bytes);
				}
			} while (bytes != -1);
			inputStream.close();
			byte[] digest = messageDigest.digest();
			// Shift each byte by 2 at even and 3 at odd positions
			for (int i = 0; i < digest.length; i++) {
				digest[i] += 2 + i % 2;
			}
			return digest;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
