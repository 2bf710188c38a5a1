package Tools;

import java.util.Locale;

public final class Format {
	/**
	 * Groups the digits by thousands, so 1234 gives "1,234".
	 */
	public static String number(int value) {
		return String.format(Locale.ENGLISH, "%,d", value);
	}
}
