package Data;

import java.util.HashMap;
import java.util.Map;

import Converters.Timestamp;

/**
 * A run of combat events with short gaps. label is its first time, end its last, subtitle its
 * main monster.
 */
public final class Fight {
	public Timestamp label;
	public Timestamp end;
	public String subtitle;
	public Map playerStats = new HashMap();
}
