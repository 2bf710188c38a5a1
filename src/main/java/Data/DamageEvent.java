package Data;

import Converters.Timestamp;

/**
 * A hit, or a heal with a negative amount. tags holds "Critical" for a critical one.
 */
public final class DamageEvent extends Event {
	public int amount;
	public String tags;

	public DamageEvent(Timestamp time, String source, String target, int amount, String tags) {
		super("C", time, source, target);
		this.amount = amount;
		this.tags = tags;
	}
}
