/*
 * Runs Main.main against preferences and log files in the user's home folder. On a first start,
 * settings open until they are saved; a missing log brings a notice; the background argument
 * starts the window hidden; and saving settings stores every preference and repoints the live
 * view.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import Drawing.MainPanel;
import Settings.Layout;
import Settings.PreferenceStore;
import Settings.SettingsDialog;

class MainTest {
	/**
	 * Writes a one-line login log under the home folder, creating any missing parent folders.
	 */
	private static File log(String name) throws Exception {
		File log = new File(System.getProperty("user.home"), name);
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n");
		return log;
	}

	@Test
	void startOpensSettingsUntilSavedAndWithoutLog() throws Exception {
		// Clearing the Cindy preferences node makes this look like a first start.
		Preferences.userRoot().node("Cindy").clear();
		File log = log("start.log");
		PreferenceStore.set("LogPath", log.getAbsolutePath());

		Main.main(new String[0]);
		// On a first start, settings show and the main window waits hidden.
		assertTrue(Main.settingsDialog.isVisible());
		assertFalse(Main.window.frame.isVisible());
		EventQueue.invokeAndWait(() -> Main.settingsDialog.getRootPane().getDefaultButton().doClick());
		// Saving marks OpenedBefore, so the next start skips settings.
		assertEquals("true", PreferenceStore.get("OpenedBefore"));
		assertTrue(Main.window.frame.isVisible());
		Main.window.frame.dispose();

		Main.main(new String[0]);
		assertFalse(Main.settingsDialog.isVisible());
		assertTrue(Main.window.frame.isVisible());
		Main.window.frame.dispose();

		PreferenceStore.set("LogPath", log.getAbsolutePath() + ".missing");
		// main blocks on the modal missing-log notice, so it runs on its own thread.
		Thread start = new Thread(() -> Main.main(new String[0]));
		start.start();
		JOptionPane notice = TestWindows.pane("Live combat log missing");
		assertTrue(notice.getMessage().toString().contains("Expected file: " + log.getAbsolutePath() + ".missing"));
		assertTrue(Main.settingsDialog.isVisible());
		EventQueue.invokeAndWait(() -> notice.setValue(JOptionPane.OK_OPTION));
		start.join();
		// The window stays hidden when the log is missing.
		assertFalse(Main.window.frame.isVisible());
		Main.settingsDialog.dispose();
	}

	@Test
	void hiddenStartShowsTheWindowFromTheOverlay() throws Exception {
		PreferenceStore.set("LogPath", log("hidden.log").getAbsolutePath());
		PreferenceStore.set("OpenedBefore", "true");
		Main.main(new String[] {"background"});
		assertFalse(Main.window.frame.isVisible());
		// offsetY is set negative so the test can see it reset when the window is shown from the
		// overlay.
		Layout.offsetY = -1;
		// The overlay's first mouse listener shows the window, and here it is called with a null
		// event.
		EventQueue.invokeAndWait(() -> Main.overlay.getMouseListeners()[0].mousePressed(null));
		assertTrue(Main.window.frame.isVisible());
		assertTrue(Layout.offsetY >= 0);
		Main.window.frame.dispose();
	}

	@Test
	void settingsSaveEveryPreferenceAndTheLiveViewFollowsTheLog() throws Exception {
		Preferences.userRoot().node("Cindy").clear();
		PreferenceStore.set("LogPath", log("old.log").getAbsolutePath());
		String moved = log("moved.log").getAbsolutePath();
		Main.window = new MainPanel();
		Main.settingsDialog = new SettingsDialog();
		EventQueue.invokeAndWait(() -> Main.settingsDialog.showDialog(false));
		List fields = TestWindows.find(Main.settingsDialog, JTextField.class);
		String[] texts = {moved, moved + ".summary", "name dps", "name time"};
		List boxes = TestWindows.find(Main.settingsDialog, JCheckBox.class);
		EventQueue.invokeAndWait(() -> {
			// The text fields get the log, the summary and two column layouts, and the first four
			// boxes alternate between selected and clear.
			for (int i = 0; i < 4; i++) {
				((JTextField) fields.get(i)).setText(texts[i]);
				((JCheckBox) boxes.get(i)).setSelected(i % 2 == 0);
			}
			Main.settingsDialog.getRootPane().getDefaultButton().doClick();
		});
		String[] keys = {"LogPath", "SummaryFile", "ColumnsPlayers", "ColumnsMonsters", "UpdateCheck", "AutoUpdate", "ConfirmClose", "Overlay", "OpenedBefore"};
		String saved = "";
		for (String key : keys) {
			saved += PreferenceStore.get(key) + " ";
		}
		// The four boxes save as true, false, true, false, and OpenedBefore becomes true.
		assertEquals(String.join(" ", texts) + " true false true false true ", saved);
		assertFalse(Main.settingsDialog.isVisible());
		// The live view's path field follows the moved log.
		assertEquals(moved, Main.window.controlPanel.pathField.getText());
	}
}
