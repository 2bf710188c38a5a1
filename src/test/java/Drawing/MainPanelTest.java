/*
 * Drives MainPanel end to end through temporary logs that open starts with a login line. Tests
 * write combat lines, run update under MainPanel.lock, press buttons and rows in layout units, and
 * check the CombatStats figures, graph marks, painted pixels and dialogs that result. Modal
 * dialogs are answered from the event queue through TestWindows, and the update test talks to a
 * local HTTPS server from TestServer. CombatStats and PreferenceStore hold static state, so tests
 * set values such as CombatStats.mode and put them back after use.
 */
package Drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import Data.Fight;
import Extra.Period;
import Settings.Layout;
import Settings.PreferenceStore;
import Settings.Theme;
import Tools.Refresher;
import main.CombatStats;
import main.Main;
import main.TestServer;
import main.TestWindows;

class MainPanelTest {
	/**
	 * open puts this login before the test's lines, so the parser has a session and date for them.
	 */
	private static final String login = "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n";

	/**
	 * Writes a fresh log, points the path field at it and runs one update, so the stats reflect
	 * the whole file.
	 */
	private static MainPanel open(File log, String lines) throws Exception {
		Files.writeString(log.toPath(), login + lines);
		MainPanel mainPanel = new MainPanel();
		mainPanel.controlPanel.pathField.setText(log.getPath());
		update(mainPanel);
		return mainPanel;
	}

	/**
	 * Holding MainPanel.lock keeps this update from interleaving with any other code that
	 * synchronizes on the same lock.
	 */
	private static void update(MainPanel mainPanel) {
		synchronized (MainPanel.lock) {
			mainPanel.update();
		}
	}

	/**
	 * Returns null for a name that the current view lacks, which the session test relies on.
	 */
	private static CombatStats stats(String name) {
		return (CombatStats) CombatStats.statsByName.get(name);
	}

	/**
	 * Presses the mouse on the active panel at a point in layout units, as the frame hands it on.
	 */
	private static void press(MainPanel mainPanel, int x, int y) {
		// Layout units are scaled, then shifted by the layout offsets; with a scale of 1.5 and x =
		// 100, the event's x is 150 + Layout.offsetX.
		MainPanel.activePanel.mousePressed(new MouseEvent(mainPanel.frame, MouseEvent.MOUSE_PRESSED, 0, 0,
				(int) (x * mainPanel.scale) + Layout.offsetX, (int) (y * mainPanel.scale) + Layout.offsetY, 1, false));
	}

	/**
	 * Top-bar buttons are 125 units apart: index 5 is pressed at x = 70 + 625 = 695, y = 25.
	 */
	private static void pressButton(MainPanel mainPanel, int index) {
		press(mainPanel, 70 + 125 * index, 25);
	}

	/**
	 * Tests call this before reading controlPanel.cache or clicking table rows, and to read pixels
	 * from the result.
	 */
	private static BufferedImage paint(ActivePanel panel) {
		BufferedImage image = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.createGraphics());
		return image;
	}

	/**
	 * True when the image holds the text in that font and colour at (x, y): drawing it again there
	 * changes no pixel.
	 */
	private static boolean shows(BufferedImage image, String text, Font font, Color color, int x, int y) {
		// The copy gets its own raster, so drawing on it leaves the original image intact.
		BufferedImage copy = new BufferedImage(image.getColorModel(), image.copyData(null), false, null);
		Graphics2D g = copy.createGraphics();
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y);
		// TYPE_INT_RGB images are backed by int buffers, so the two pixel arrays compare directly.
		return Arrays.equals(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), ((DataBufferInt) copy.getRaster().getDataBuffer()).getData());
	}

	@Test
	void tablesShowEachNameFiguresAsTheLogGrows() throws Exception {
		File log = File.createTempFile("live", ".log");
		MainPanel mainPanel = open(log, "10:00:01.000 [Combat] Ann hits a rat for 100\n"
				+ "10:00:02.000 [Combat] Ann hits a rat for 161 (Critical)\n"
				+ "10:00:03.000 [Combat] Bob hits a rat for 50\n"
				+ "10:00:03.500 [Combat] a rat hits Bob for 20\n"
				+ "10:00:04.000 [Combat] Bob heals Ann for 30\n"
				+ "10:00:05.000 [Combat] Bob hits a rat for 70\n");
		assertEquals(261, stats("Ann").totalDamage);
		// Ann's 261 over her one second of hits, from 10:00:01 to 10:00:02, is 261 dps; Bob's 50 +
		// 70 over 10:00:03 to 10:00:05 is 60 dps.
		assertEquals(261, stats("Ann").dps);
		assertEquals(60, stats("Bob").dps);
		assertEquals(20, stats("Bob").damagedReceived);
		// The rat takes 261 + 50 + 70 = 381, which is also the total.
		assertEquals(381, stats("a rat").damagedReceived);
		assertEquals(381, CombatStats.total.totalDamage);
		paint(mainPanel.controlPanel);
		List rows = mainPanel.controlPanel.cache.items;
		// The rows are read after painting, in the order Ann, Bob, then the rat.
		assertEquals("Ann Bob a rat", ((CombatStats) rows.get(0)).name + " " + ((CombatStats) rows.get(1)).name + " " + ((CombatStats) rows.get(2)).name);
		assertEquals(1, stats("Bob").colorIndex);

		Files.writeString(log.toPath(), "10:00:06.000 [Combat] Ann hits a rat for 39\n", StandardOpenOption.APPEND);
		// mode is static, so it is set back to 0 right after the update to keep later tests
		// unaffected.
		CombatStats.mode = 2;
		update(mainPanel);
		CombatStats.mode = 0;
		// The appended hit of 39 brings Ann to 300.
		assertEquals(300, stats("Ann").totalDamage);
		// In mode 2, Bob's first mark is 30, the amount of his heal.
		assertEquals(30, ((GraphMark) stats("Bob").graphMarks.get(0)).value);
	}

	@Test
	void graphPeriodsAverageOverTheirSeconds() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("period", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 600\n"
				+ "10:00:02.000 [Combat] a rat hits Ann for 0\n"
				+ "10:00:07.000 [Combat] Ann hits a rat for 60\n");
		List values = new ArrayList();
		for (int i = 0; i < 3; i++) {
			// Period: 5 s average, running average, then each hit
			pressButton(mainPanel, 5);
			update(mainPanel);
			for (Iterator j = stats("Ann").graphMarks.iterator(); j.hasNext(); ) {
				values.add(((GraphMark) j.next()).value);
			}
		}
		// Seconds 1 to 7 hold 600, 0, 0, 0, 0, 0, 60; the running average ends with the dps; each
		// hit fills the seconds between two hits with 0.
		assertEquals(List.of(600, 300, 200, 150, 120, 0, 12, 600, 300, 200, 150, 120, 100, 110, 600, 0, 0, 0, 0, 0, 60), values);
		// Hit rate, each hit: the rat's only hit, for 0, starts no time
		CombatStats.mode = 3;
		update(mainPanel);
		CombatStats.mode = 0;
		assertEquals(16, ((GraphMark) stats("Ann").graphMarks.get(6)).value);
	}

	@Test
	void fightAndGroupViewsShowOnlyTheirPart() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("views", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 100\n"
				+ "10:00:02.000 [Combat] Ann hits a rat for 100\n"
				+ "10:01:00.000 [Combat] Ann hits the troll king for 500\n"
				+ "10:01:02.000 [Combat] Ann hits the troll king for 300\n");
		// The whole log counts 200 on the rat and 800 on the troll king.
		assertEquals(1000, stats("Ann").totalDamage);
		Fight first = (Fight) mainPanel.currentEntries.get(0);
		// Picking the first fight limits the stats to its 200 and its one monster, and the fight's
		// label becomes the title.
		mainPanel.fightPanel.pick(first);
		update(mainPanel);
		assertEquals(200, stats("Ann").totalDamage);
		assertEquals(1, CombatStats.monsterStats.size());
		assertEquals(first.label.toString(), mainPanel.data.titleText.toString());
		// The second group is the troll king's, so the view shows only its 800.
		mainPanel.fightPanel.pick(mainPanel.groupList.get(1));
		update(mainPanel);
		assertEquals(800, stats("Ann").totalDamage);
		assertEquals("the troll king", mainPanel.data.titleText.toString());
		// Showing Zone with no part picked brings back the whole log's 1000.
		mainPanel.controlPanel.show("Zone", null, null, null);
		update(mainPanel);
		assertEquals(1000, stats("Ann").totalDamage);
	}

	@Test
	void overviewShowsAPickedSessionAndARowClickItsFigures() throws Exception {
		File log = File.createTempFile("sessions", ".log");
		PreferenceStore.set("LogPath", log.getPath());
		MainPanel mainPanel = open(log, "10:00:01.000 [Combat] Bob hits a rat for 150\n"
				+ "11:00:00.000 [System] Logged in as Ann on 01/02/2026\n"
				+ "11:00:01.000 [Combat] Ann hits a bat for 7\n");
		pressButton(mainPanel, 1);
		// The second session of the list
		press(mainPanel, 100, ControlPanel.listTop + ControlPanel.listRow - 10);
		update(mainPanel);
		assertEquals(7, stats("Ann").totalDamage);
		// Bob fought only in the first session, so the picked second session has no entry for him.
		assertNull(stats("Bob"));
		paint(mainPanel.controlPanel);
		// The first row of the players table
		press(mainPanel, 100, 180);
		// Clicking a row makes the info panel active, and it draws the player's name at (10, 80)
		// in the title font.
		assertSame(mainPanel.infoPanel, MainPanel.activePanel);
		assertTrue(shows(paint(mainPanel.infoPanel), "Ann", ControlPanel.titleFont, Theme.text, 10, 80));
	}

	@Test
	void simpleViewLeadsWithTheTopPlayerAndAutoSelectFollowsNewFights() throws Exception {
		File log = File.createTempFile("simple", ".log");
		MainPanel mainPanel = open(log, "10:00:01.000 [Combat] Ann hits a rat for 100\n10:00:02.000 [Combat] Bob hits a rat for 150\n");
		// The picked first fight holds Ann's 100 and Bob's 150.
		mainPanel.fightPanel.pick(mainPanel.currentEntries.get(0));
		update(mainPanel);
		pressButton(mainPanel, 3);
		update(mainPanel);
		int firstRow = ControlPanel.listTop + ControlPanel.listRow;
		// Bob, who has the higher damage, leads the first row of the simple view at x = 50.
		assertTrue(shows(paint(mainPanel.simplePanel), "Bob", ControlPanel.textFont, Theme.text, 50, firstRow));
		// Auto-select on
		pressButton(mainPanel, 1);
		Files.writeString(log.toPath(), "10:01:00.000 [Combat] Cid hits a bat for 5\n", StandardOpenOption.APPEND);
		// Cid's hit a minute later starts a new fight, and with auto-select on the simple view
		// moves to it.
		update(mainPanel);
		assertTrue(shows(paint(mainPanel.simplePanel), "Cid", ControlPanel.textFont, Theme.text, 50, firstRow));
	}

	/**
	 * Hands the panel's drop target a copy drop whose only data is a one-file list in the Java
	 * file-list flavour.
	 */
	private static void drop(MainPanel mainPanel, File file) {
		DropTarget target = mainPanel.getDropTarget();
		target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return new Transferable() {
					@Override
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] {DataFlavor.javaFileListFlavor};
					}

					@Override
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return flavor.equals(DataFlavor.javaFileListFlavor);
					}

					@Override
					public Object getTransferData(DataFlavor flavor) {
						return List.of(file);
					}
				};
			}
		});
	}

	@Test
	void anotherLogIsShownWholeWhenTypedAndComparedWhenDropped() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("session", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 100\n");
		mainPanel.controlPanel.show("Overview", null, null, (Period) mainPanel.fileParser.periods.get(0));
		update(mainPanel);
		File other = File.createTempFile("other", ".log");
		Files.writeString(other.toPath(), "09:00:00.000 [Combat] Pia hits a bog lurker for 44\n09:00:01.000 [Combat] Pia hits a bog lurker for 44\n");
		// Log path
		EventQueue.invokeLater(() -> pressButton(mainPanel, 6));
		JOptionPane input = TestWindows.pane("Input");
		EventQueue.invokeAndWait(() -> {
			input.setInputValue(other.getPath());
			input.setValue(JOptionPane.OK_OPTION);
		});
		// The empty task flushes the event queue, so the new path is applied before update runs.
		EventQueue.invokeAndWait(() -> {});
		update(mainPanel);
		// Pia's two hits of 44 give 88, although the other log has no login line.
		assertEquals(88, stats("Pia").totalDamage);

		EventQueue.invokeLater(() -> drop(mainPanel, new File("notes.txt")));
		JOptionPane message = TestWindows.pane("Message");
		// A dropped file that does not end in .log is refused with this message.
		assertEquals("Only .log files are allowed.", message.getMessage());
		EventQueue.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
		// Compare on
		pressButton(mainPanel, 7);
		EventQueue.invokeAndWait(() -> drop(mainPanel, other));
		// With compare on, a dropped .log file is kept as the second file.
		assertEquals(other, mainPanel.secondFile);
	}

	@Test
	void aFightKeepsNoRatesOfTheViewBefore() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("rates", ".log"), "10:00:01.000 [Combat] Ivy hits a rat for 10\n"
				+ "10:00:02.000 [Combat] Ivy heals Ann for 30 (Critical)\n"
				+ "10:00:03.000 [Combat] Ivy hits a rat for 10\n"
				+ "10:05:00.000 [Combat] Ivy hits a marsh wisp for 10\n");
		// Entry 1 is the marsh wisp fight, five minutes after the rat fight that holds Ivy's
		// critical heal.
		mainPanel.fightPanel.pick(mainPanel.currentEntries.get(1));
		update(mainPanel);
		Field healCritPercent = CombatStats.class.getDeclaredField("healCritPercent");
		healCritPercent.setAccessible(true);
		// The wisp fight's single hit gives no heal crit rate and a hit rate of 0, so nothing
		// carries over from the rat fight.
		assertEquals(0, healCritPercent.get(stats("Ivy")));
		assertEquals(0.0, stats("Ivy").hitsPerSecond);
	}

	@Test
	void updateCheckShowsTheButtonAndAutoUpdateInstallsTheLauncherPackage() throws Exception {
		// The tests run in Cindy's working directory of the installed layout (pom.xml).
		File launcherVersion = new File("../../../CindyLauncherVersion-Linux.txt");
		// Deleting both launcher files first lets the test see whether an update created them.
		File launcherScript = new File("../../../../../Run_Cindy.sh");
		launcherVersion.delete();
		launcherScript.delete();
		PreferenceStore.set("AutoUpdate", "false");
		Map files = Map.of("/downloads/CindyVersion-Linux.txt", "2.0".getBytes(), "/downloads/CindyLauncherVersion-Linux.txt", "2.1".getBytes(),
				"/downloads/CindyLauncher-Linux.zip", TestServer.zip("Run_Cindy.sh", "#!/bin/sh\n"));
		// The local HTTPS server answers each requested path with that path's bytes from the map.
		try (ServerSocket socket = TestServer.https(path -> (byte[]) files.get(path))) {
			MainPanel mainPanel = new MainPanel();
			// The update check runs apart from the constructor, so the test polls up to 100 × 100
			// ms, which is 10 s, for the button to appear.
			for (int i = 0; i < 100 && !mainPanel.showUpdateButton; i++) {
				Thread.sleep(100);
			}
			assertTrue(mainPanel.showUpdateButton);
			// With AutoUpdate off, finding a newer version only shows the button and installs
			// nothing.
			assertFalse(launcherVersion.exists());
			PreferenceStore.set("AutoUpdate", "true");
			// With AutoUpdate on, the check unpacks the launcher zip, writes its version 2.1 and
			// makes Run_Cindy.sh executable.
			assertTrue(MainPanel.checkUpdateAvailable());
			PreferenceStore.set("AutoUpdate", "false");
			assertEquals("2.1", Files.readString(launcherVersion.toPath()));
			assertTrue(launcherScript.canExecute());
		}
	}

	/**
	 * Closes the main window and gives the answer to the question, or closes the question too.
	 */
	private static void close(MainPanel mainPanel, String answer) throws Exception {
		// invokeLater is used because the closing question is modal; a null answer closes the
		// question's own window instead of answering it.
		EventQueue.invokeLater(() -> mainPanel.frame.dispatchEvent(new WindowEvent(mainPanel.frame, WindowEvent.WINDOW_CLOSING)));
		JOptionPane question = TestWindows.pane("Closing program");
		Window dialog = SwingUtilities.getWindowAncestor(question);
		EventQueue.invokeAndWait(() -> {
			if (answer == null) {
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			} else {
				question.setValue(answer);
			}
		});
		// Flushing the queue lets the dialog finish closing before its visibility is checked.
		EventQueue.invokeAndWait(() -> {});
		assertFalse(dialog.isVisible());
	}

	@Test
	void closingAsksToCloseOrRunInTheBackground() throws Exception {
		PreferenceStore.set("ConfirmClose", "true");
		MainPanel mainPanel = new MainPanel();
		// pack makes the frame displayable, so its disposal on close can be seen below.
		mainPanel.frame.pack();
		close(mainPanel, null);
		// Dismissing the question without an answer leaves the program open.
		assertTrue(mainPanel.frame.isDisplayable());
		close(mainPanel, "Run in background");
		// Choosing Run in background disposes the main window.
		assertFalse(mainPanel.frame.isDisplayable());
	}

	@Test
	void overlayShowsTotalAndTopPlayersWhileEnabled() throws Exception {
		MainPanel mainPanel = open(File.createTempFile("overlay", ".log"), "10:00:01.000 [Combat] Ann hits a rat for 100\n10:00:02.000 [Combat] Bob hits a rat for 150\n");
		Main.window = mainPanel;
		OverlayView overlay = new OverlayView();
		overlay.attachTo(mainPanel);
		PreferenceStore.set("Overlay", "false");
		// With Overlay off, a refresh leaves the overlay hidden; the empty task lets queued work
		// finish before the check.
		Refresher.refresh(overlay);
		EventQueue.invokeAndWait(() -> {});
		assertFalse(overlay.isVisible());
		PreferenceStore.set("Overlay", "true");
		Refresher.refresh(overlay);
		EventQueue.invokeAndWait(() -> {});
		assertTrue(overlay.isVisible());
		BufferedImage image = new BufferedImage(overlay.getWidth(), overlay.getHeight(), BufferedImage.TYPE_INT_RGB);
		overlay.getContentPane().paint(image.createGraphics());
		// The total is 100 + 150 = 250, drawn at 14 pt bold in the highlight colour.
		assertTrue(shows(image, "TOTAL 250 (250 dps)", new Font("SansSerif", Font.BOLD, 14), Theme.highlight, 10, 22));
		// Bob leads on damage, each player shows 0 dps after a single hit, and the rows are 18
		// pixels apart in each player's colour.
		assertTrue(shows(image, "1. Bob   0 dps", new Font("SansSerif", Font.PLAIN, 13), stats("Bob").pickColor(), 10, 44));
		assertTrue(shows(image, "2. Ann   0 dps", new Font("SansSerif", Font.PLAIN, 13), stats("Ann").pickColor(), 10, 62));
		overlay.dispose();
	}
}
