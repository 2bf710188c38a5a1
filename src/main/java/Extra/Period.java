package Extra;

import Converters.Timestamp;

/**
 * One session of the log, from a login line to the last line before the next one.
 */
public final class Period {
	public Timestamp start;
	public Timestamp end;

	public Period(Timestamp start, Timestamp end) {
		this.start = start;
		this.end = end;
	}
}
