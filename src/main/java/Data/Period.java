package Data;

/**
 * The graph's period: length 0 plots each hit, a positive length a moving average over that many
 * seconds, a negative length a running average.
 */
public class Period {
	public int length = 0;

	public static int kind(Period period) {
		if (period.length == 0) {
			return 2;
		}
		return period.length > 0 ? 1 : 0;
	}
}
