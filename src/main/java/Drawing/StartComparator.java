/*
 * Orders CombatStats by totalDamage, highest first, and ties return 0. The ControlPanel
 * constructor argument is ignored.
 */
package Drawing;

import java.util.Comparator;

import main.CombatStats;

final class StartComparator implements Comparator {
	StartComparator(ControlPanel controlPanel) {
	}

	@Override
	public final int compare(Object obj1, Object obj2) {
		CombatStats stats1 = (CombatStats) obj1;
		CombatStats stats2 = (CombatStats) obj2;
		if (stats2.totalDamage > stats1.totalDamage) {
			return 1;
		}
		if (stats2.totalDamage < stats1.totalDamage) {
			return -1;
		}
		return 0;
	}
}
