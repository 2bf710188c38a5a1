package Tools;

import java.time.LocalTime;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the trickster notices already reported.
 */
public final class TricksterNotice {
	/**
	 * How long ago the last notice to report was written, from its time of day.
	 */
	public static long ageMillis;
	private static final Set seenLines = new HashSet();

	public static boolean shouldReport(String line) {
		if (!seenLines.add(line)) {
			return false;
		}
		long age = LocalTime.now().toNanoOfDay() / 1000000 - LocalTime.parse(line.substring(0, 12)).toNanoOfDay() / 1000000;
		// A time later than now was written before midnight.
		ageMillis = age < 0 ? age + 86400000L : age;
		return true;
	}
}
