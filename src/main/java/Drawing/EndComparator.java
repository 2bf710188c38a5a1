/*
 * Orders CombatStats by damagedReceived, highest first, and equal values compare as 0. The
 * ControlPanel constructor argument is not stored.
 */
package Drawing;

import java.util.Comparator;

import main.CombatStats;

final class EndComparator implements Comparator {
	EndComparator(ControlPanel controlPanel) {
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		CombatStats stats1 = (CombatStats) obj1;
		CombatStats stats2 = (CombatStats) obj2;
		if (stats2.damagedReceived > stats1.damagedReceived) {
			return 1;
		}
		if (stats2.damagedReceived < stats1.damagedReceived) {
			return -1;
		}
		return 0;
	}
}
