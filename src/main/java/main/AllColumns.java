/*
 * Column set returned by columnsFor for any set other than 1 or 2; preferences never replace it.
 */
package main;

import java.util.ArrayList;

final class AllColumns extends ArrayList {

	AllColumns() {
		add(ColumnType.NAME);
		add(ColumnType.TOTAL_DPS);
		add(ColumnType.TOTAL_HPS);
		add(ColumnType.DAMAGED);
		add(ColumnType.MAX_HIT);
		add(ColumnType.CRIT_X);
		add(ColumnType.TIMESPAN);
		add(ColumnType.HITS_PS);
	}

}
