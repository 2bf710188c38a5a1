/*
 * Default monster table columns, used unless a saved preference replaces them.
 */
package main;

import java.util.ArrayList;

final class MonsterColumns extends ArrayList {

	MonsterColumns() {
		add(ColumnType.NAME);
		add(ColumnType.TOTAL_DPS);
		add(ColumnType.DAMAGED);
		add(ColumnType.MAX_HIT);
		add(ColumnType.TIMESPAN);
	}

}
