package Converters;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One moment of the log, in milliseconds. toString is the text shown for fight labels and period
 * bounds, and MainPanel compares those texts.
 */
public final class Timestamp {
	private final long millis;

	public Timestamp(long millis) {
		this.millis = millis;
	}

	public Timestamp(Timestamp timestamp) {
		this.millis = timestamp.millis;
	}

	public final long millis() {
		return this.millis;
	}

	/**
	 * Milliseconds from the given moment to this one.
	 */
	public final long difference(Timestamp timestamp) {
		return this.millis - timestamp.millis;
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof Timestamp && ((Timestamp) obj).millis == this.millis;
	}

	@Override
	public final int hashCode() {
		return Long.hashCode(this.millis);
	}

	@Override
	public final String toString() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(this.millis));
	}
}
