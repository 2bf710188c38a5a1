/*
 * Edits the preferences that Cindy reads through PreferenceStore. showDialog fills the fields from
 * the stored values and opens the dialog; save writes them back and cancel hides it. The atStart
 * flag, set by showDialog, ties the dialog to start-up: there, Cancel or closing the window ends
 * the program, and save opens the main window only once the live combat log exists.
 */
package Settings;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import Tools.LogPaths;
import main.ColumnType;
import main.CombatStats;
import main.Main;

/**
 * Every preference that Cindy reads. Closing it unsaved at start-up ends Cindy, which has no
 * other window then.
 */
public final class SettingsDialog extends JDialog {
	private JTextField logPathField = new JTextField(45);
	private JTextField summaryFileField = new JTextField(45);
	private JCheckBox updateCheckBox = new JCheckBox("Check for updates at each start");
	private JCheckBox autoUpdateBox = new JCheckBox("Install launcher updates automatically");
	private JCheckBox confirmCloseBox = new JCheckBox("Ask before closing (close, or keep running in the background)");
	private JCheckBox overlayBox = new JCheckBox("Show the overlay with the live TOTAL and the top players");
	private JTextField playerColumnsField = new JTextField(45);
	private JTextField monsterColumnsField = new JTextField(45);
	/**
	 * True while the dialog stands before the main window; save clears it once the log is found,
	 * so a later cancel no longer exits.
	 */
	private boolean atStart;

	public SettingsDialog() {
		setTitle("Cindy settings");
		// Every ColumnType key, each with a leading space, listed in the player columns label.
		String keys = "";
		for (ColumnType column : ColumnType.values()) {
			keys += " " + column.key;
		}
		JPanel panel = new JPanel(new GridLayout(0, 1, 0, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		panel.add(new JLabel("Live combat log"));
		panel.add(this.logPathField);
		panel.add(new JLabel("Summary file (empty for none)"));
		panel.add(this.summaryFileField);
		panel.add(this.updateCheckBox);
		panel.add(this.autoUpdateBox);
		panel.add(this.confirmCloseBox);
		panel.add(this.overlayBox);
		panel.add(new JLabel("Player columns, space-separated, from:" + keys));
		panel.add(this.playerColumnsField);
		panel.add(new JLabel("Monster columns (changed columns take effect at the next start)"));
		panel.add(this.monsterColumnsField);
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(event -> save());
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(event -> cancel());
		JPanel buttons = new JPanel();
		buttons.add(saveButton);
		buttons.add(cancelButton);
		panel.add(buttons);
		add(panel);
		getRootPane().setDefaultButton(saveButton);
		// Closing the window goes through cancel, so at start-up it exits like the Cancel button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public void showDialog(boolean atStart) {
		this.atStart = atStart;
		this.logPathField.setText(LogPaths.combatLogPath());
		String summaryFile = PreferenceStore.get("SummaryFile");
		this.summaryFileField.setText(summaryFile == null ? "" : summaryFile);
		this.updateCheckBox.setSelected(PreferenceStore.isUpdateCheckEnabled());
		this.autoUpdateBox.setSelected(PreferenceStore.isAutoUpdate());
		this.confirmCloseBox.setSelected(PreferenceStore.isSet("ConfirmClose"));
		this.overlayBox.setSelected(PreferenceStore.isSet("Overlay"));
		// Sets 1 and 2 of CombatStats.columnsFor supply the defaults for players and monsters.
		this.playerColumnsField.setText(columns("ColumnsPlayers", 1));
		this.monsterColumnsField.setText(columns("ColumnsMonsters", 2));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * The saved column keys, or those of the columns in use.
	 */
	private static String columns(String key, int set) {
		// Stored keys are returned as saved; only when the key was never set are the keys of the
		// columns in use joined with single spaces, such as "name dps".
		String keys = PreferenceStore.get(key);
		if (keys == null) {
			keys = "";
			List columns = CombatStats.columnsFor(set);
			for (int i = 0; i < columns.size(); i++) {
				keys += (i > 0 ? " " : "") + ((ColumnType) columns.get(i)).key;
			}
		}
		return keys;
	}

	/**
	 * At start-up the main window opens once the combat log is found; until then the dialog stays.
	 */
	private void save() {
		// Read before LogPath is written, because combatLogPath reads that preference; it is
		// compared with the new path below.
		String oldLogPath = LogPaths.combatLogPath();
		PreferenceStore.set("LogPath", this.logPathField.getText().trim());
		PreferenceStore.set("SummaryFile", this.summaryFileField.getText().trim());
		// Booleans are stored as "true" or "false", which PreferenceStore.isSet reads back.
		PreferenceStore.set("UpdateCheck", "" + this.updateCheckBox.isSelected());
		PreferenceStore.set("AutoUpdate", "" + this.autoUpdateBox.isSelected());
		PreferenceStore.set("ConfirmClose", "" + this.confirmCloseBox.isSelected());
		PreferenceStore.set("Overlay", "" + this.overlayBox.isSelected());
		// No columns at all would leave empty tables, so blank keys keep the columns.
		if (!this.playerColumnsField.getText().isBlank()) {
			PreferenceStore.set("ColumnsPlayers", this.playerColumnsField.getText().trim());
		}
		if (!this.monsterColumnsField.getText().isBlank()) {
			PreferenceStore.set("ColumnsMonsters", this.monsterColumnsField.getText().trim());
		}
		// Marks that the settings have been saved at least once.
		PreferenceStore.set("OpenedBefore", "true");
		// A main view showing the live log follows it to its new place.
		if (Main.window != null && !oldLogPath.equals(LogPaths.combatLogPath()) && Main.window.controlPanel.pathField.getText().equals(oldLogPath)) {
			Main.window.controlPanel.setPath(LogPaths.combatLogPath());
		}
		boolean logFound = new File(LogPaths.combatLogPath()).isFile();
		// At start-up with no log the dialog stays open and shows a notice, and atStart stays
		// true, so the user can correct the path or cancel.
		if (!this.atStart || logFound) {
			setVisible(false);
		}
		if (this.atStart && logFound) {
			this.atStart = false;
			// Main.window is shown here only at start-up; elsewhere save just hides the dialog.
			Main.window.showWindow(true);
		} else if (this.atStart) {
			JOptionPane.showMessageDialog(this, "Cindy cannot find the live combat log: " + LogPaths.combatLogPath(), "Live combat log missing", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void cancel() {
		setVisible(false);
		if (this.atStart) {
			System.exit(0);
		}
	}

	/**
	 * Read at each call, so a saved change applies to the next close.
	 */
	public static boolean confirmClose() {
		return PreferenceStore.isSet("ConfirmClose");
	}
}
