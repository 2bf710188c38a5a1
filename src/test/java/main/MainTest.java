package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import Settings.Layout;
import Settings.PreferenceStore;

class MainTest {

	@Test
	void startOpensSettingsUntilSavedAndWithoutLog() throws Exception {
		Preferences.userRoot().node("Cindy").clear();
		File log = new File(System.getProperty("user.home"), "start.log");
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n");
		PreferenceStore.set("LogPath", log.getAbsolutePath());

		Main.main(new String[0]);
		assertTrue(Main.settingsDialog.isVisible());
		assertFalse(Main.window.frame.isVisible());
		EventQueue.invokeAndWait(() -> Main.settingsDialog.getRootPane().getDefaultButton().doClick());
		assertEquals("true", PreferenceStore.get("OpenedBefore"));
		assertTrue(Main.window.frame.isVisible());
		Main.window.frame.dispose();

		Main.main(new String[0]);
		assertFalse(Main.settingsDialog.isVisible());
		assertTrue(Main.window.frame.isVisible());
		Main.window.frame.dispose();

		PreferenceStore.set("LogPath", log.getAbsolutePath() + ".missing");
		Thread start = new Thread(() -> Main.main(new String[0]));
		start.start();
		JDialog notice = null;
		for (int i = 0; i < 100 && notice == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isVisible() && window instanceof JDialog dialog && "Live combat log missing".equals(dialog.getTitle())) {
					notice = dialog;
				}
			}
		}
		String message = ((JOptionPane) notice.getContentPane().getComponent(0)).getMessage().toString();
		assertTrue(message.contains("Expected file: " + log.getAbsolutePath() + ".missing"));
		assertTrue(Main.settingsDialog.isVisible());
		notice.dispose();
		start.join();
		assertFalse(Main.window.frame.isVisible());
		Main.settingsDialog.dispose();
	}

	@Test
	void hiddenStartShowsTheWindowFromTheOverlay() throws Exception {
		File log = new File(System.getProperty("user.home"), "hidden.log");
		log.getParentFile().mkdirs();
		Files.writeString(log.toPath(), "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n");
		PreferenceStore.set("LogPath", log.getAbsolutePath());
		PreferenceStore.set("OpenedBefore", "true");
		Main.main(new String[] {"background"});
		assertFalse(Main.window.frame.isVisible());
		Layout.offsetY = -1;
		EventQueue.invokeAndWait(() -> Main.overlay.getMouseListeners()[0].mousePressed(null));
		assertTrue(Main.window.frame.isVisible());
		assertTrue(Layout.offsetY >= 0);
		Main.window.frame.dispose();
	}
}
