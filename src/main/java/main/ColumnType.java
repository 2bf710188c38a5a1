package main;

/**
 * A table column: the word used for it in the ColumnsPlayers and ColumnsMonsters preferences, its
 * header and its width in layout units.
 */
public enum ColumnType {
	NAME("name", "Name", 150),
	TOTAL_DPS("dps", "Damage(DPS)", 170),
	TOTAL_HPS("hps", "Heal(HPS)", 150),
	DAMAGED("damaged", "Damaged", 110),
	MAX_HIT("max", "Max hit", 100),
	CRIT_X("crit", "Crit%(Heal)", 110),
	TIMESPAN("time", "Time", 80),
	HITS_PS("hits", "Hits(/s)", 120),
	UNCRIT_DMG("uncrit", "Uncrit(DPS)", 170);

	public final String key;
	public final String label;
	public final int width;

	ColumnType(String key, String label, int width) {
		this.key = key;
		this.label = label;
		this.width = width;
	}
}
