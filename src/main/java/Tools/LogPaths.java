package Tools;

import java.io.File;

import Settings.PreferenceStore;

/**
 * Where the game writes its combat log, and where Cindy keeps its copy and the backups.
 */
public final class LogPaths {
	private static final String home = System.getProperty("user.home") + File.separator;
	public static final String logCopyPath = home + "Cindy" + File.separator + "combat_copy.log";
	public static final String backupFolder = home + "Cindy" + File.separator + "Backups";

	public static String combatLogPath() {
		String path = PreferenceStore.get("LogPath");
		return path != null ? path : home + "Orbus" + File.separator + "combat.log";
	}
}
