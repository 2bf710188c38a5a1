package Data;

import Converters.Timestamp;

/**
 * Consecutive fights on the same monster.
 */
public final class Group {
	public String name;
	public Timestamp startTime;
	public Timestamp endTime;
}
