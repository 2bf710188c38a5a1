package Settings;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The user's preferences, shared by the launcher and Cindy.
 */
public final class PreferenceStore {
	private static final Preferences preferences = Preferences.userRoot().node("Cindy");

	/**
	 * Returns null when the key was never set.
	 */
	public static String get(String key) {
		return preferences.get(key, null);
	}

	public static void set(String key, String value) {
		preferences.put(key, value);
		try {
			preferences.flush();
		}
		catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	public static boolean isSet(String key) {
		return "true".equals(get(key));
	}

	public static boolean isAutoUpdate() {
		return isSet("AutoUpdate");
	}

	public static boolean isUpdateCheckEnabled() {
		return isSet("UpdateCheck");
	}
}
