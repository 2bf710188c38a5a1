/*
 * Default player table columns, used unless a saved preference replaces them.
 */
package main;

import java.util.ArrayList;

final class PlayerColumns extends ArrayList {

	PlayerColumns() {
		add(ColumnType.NAME);
		add(ColumnType.TOTAL_DPS);
		add(ColumnType.TOTAL_HPS);
		add(ColumnType.MAX_HIT);
		add(ColumnType.TIMESPAN);
	}

}
