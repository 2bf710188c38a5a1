package Data;

import Converters.Timestamp;

/**
 * One parsed log line. kind is "S" for system lines and "C" for combat lines; both are literals,
 * since callers compare them by reference.
 */
public class Event {
	public String kind;
	public Timestamp time;
	public String source;
	public String target;

	public Event(String kind, Timestamp time, String source, String target) {
		this.kind = kind;
		this.time = time;
		this.source = source;
		this.target = target;
	}
}
