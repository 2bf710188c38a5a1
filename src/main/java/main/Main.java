/*
 * Starts the application: notes whether the combat log exists, starts the refresher, builds the
 * settings dialog, main panel and overlay, starts a ShutdownThread, then shows either the settings
 * dialog or the main window.
 */
package main;

import Drawing.MainPanel;
import Drawing.OverlayView;
import Settings.PreferenceStore;
import Settings.SettingsDialog;
import Tools.LogPaths;
import Tools.Refresher;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Main {

	public static MainPanel window;
	public static SettingsDialog settingsDialog;
	public static OverlayView overlay;
	
	public static void main(String[] args) {
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");

		boolean noLogFileExist = !new File(LogPaths.combatLogPath()).isFile();
		// True when no arguments were given; passed on to showWindow.
		boolean startedDirectly = args.length == 0;
		Refresher.start();
		
		// An absent OpenedBefore preference marks a first run, which opens settings instead of the
		// main window.
		boolean hasOpenedBefore = (PreferenceStore.get("OpenedBefore") != null);

		settingsDialog = new SettingsDialog();	
		try {
			window = new MainPanel();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		overlay = new OverlayView();
		overlay.attachTo(window);
		OverlayView.setOwnerFrame(window.frame);
		
		ShutdownThread backupThread = new ShutdownThread();
		backupThread.start();
		
		if (!hasOpenedBefore || noLogFileExist) {
			settingsDialog.showDialog(true);
			if (noLogFileExist) {
				JOptionPane.showMessageDialog(settingsDialog,
						"Cindy cannot find the live combat log. Choose its location in Settings, or start Orbus and log in to create it.\n" +
						"Expected file: " + LogPaths.combatLogPath(),
						"Live combat log missing", JOptionPane.INFORMATION_MESSAGE);
				// With no log file the main window is not shown in this call.
				return;
			}
		} else {
			window.showWindow(startedDirectly);
		}
	}
}
