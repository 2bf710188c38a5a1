/*
 * Turns a list of damage events into statistics per name and graph points, then draws them as
 * table rows. processEvents passes each event to the attacker's entry through recordHit, and also
 * to the shared total unless ExportTarget.excludes the name. It then updates the target's
 * received-damage counters and runs finishStats on every entry to derive rates, graph marks and
 * cached row text. The static mode picks what is graphed: 0 raw damage, 1 damage with crits
 * divided by critMultiplier, 2 healing, 3 hit rate. Column lists come from PreferenceStore keys or
 * the default sets and drive both drawHeaderRow and drawRow.
 */
package main;

import Drawing.GraphMark;
import Drawing.MainPanel;
import Converters.ExportTarget;
import Converters.Timestamp;
import Data.DamageEvent;
import Data.Extras;
import Data.Period;
import Settings.PreferenceStore;
import Tools.Format;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.DecimalFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class CombatStats implements Cloneable {
	public static Map statsByName = new HashMap();
	public static List playerStats = new ArrayList();
	public static List monsterStats = new ArrayList();
	/**
	 * Column index and set last found under the mouse by drawHeaderRow; both start at -1.
	 */
	public static int hoverColumn = -1;
	public static int hoverSet = -1;
	/**
	 * Read by recordHit and finishStats to pick the graphed value, and decides whether damage or
	 * heals move lastHitStamp.
	 */
	public static int mode;
	/**
	 * Sum over all attackers not excluded by ExportTarget; processEvents resets it on every call.
	 */
	public static CombatStats total = new CombatStats("TOTAL");

	public String name;
	/**
	 * Damage with each critical hit divided by critMultiplier and truncated after each add, so a
	 * 161 crit adds 100.
	 */
	private int uncritDamage;
	private int uncritDps;
	public long durationMs;
	public int totalDamage;
	/**
	 * Heals are negative amounts, so this sum and hps stay zero or below.
	 */
	private int healingDone;
	public int dps;
	private int hps;
	public int damagedReceived;
	/**
	 * Adds damage taken and heals received, floored at 0 after each heal.
	 */
	public int recentDamage;
	private int healingTotal;
	private int maxHit;
	private int critPercent;
	private int healCritPercent;
	private long hitCount;
	public int lastDamage;
	public double hitsPerSecond;
	public Timestamp firstHitTime;
	public Timestamp lastHitTime;
	private Timestamp firstHealTime;
	private Timestamp lastHealTime;
	public Extras extras;
	/**
	 * Per-second (second number, value) entries for kinds 0 and 1; gaps are filled with zero
	 * entries, so keys run consecutively.
	 */
	private List buckets;
	public List graphMarks;
	/**
	 * Starts high so the first graph point always lowers it.
	 */
	private int minValue;
	public int maxValue;
	public int colorIndex;
	private int critCount;
	private int healCritCount;
	private int healCount;
	private double critMultiplier;
	/**
	 * Time in ms of the last damage event, or of the last heal in mode 2; gives the gap for kind 2
	 * filler points and the time of the last kind 0 point.
	 */
	private long lastHitStamp;
	public boolean visible;
	/**
	 * Texts built by finishStats and shown as is by drawRow.
	 */
	private String timespanText;
	private String dpsText;
	private String hpsText;
	private String damagedText;

	public CombatStats(String name) {
		totalDamage = 0;
		uncritDamage = 0;
		healingDone = 0;
		dps = 0;
		uncritDps = 0;
		hps = 0;
		damagedReceived = 0;
		durationMs = 0L;
		recentDamage = 0;
		healingTotal = 0;
		maxHit = 0;
		firstHitTime = null;
		lastHitTime = null;
		firstHealTime = null;
		lastHealTime = null;
		hitCount = 0L;
		critPercent = 0;
		healCritPercent = 0;
		extras = null;
		buckets = new ArrayList();
		graphMarks = new ArrayList();
		minValue = 100000000;
		maxValue = 0;
		colorIndex = 0;
		healCount = 0;
		hitsPerSecond = 0;
		critMultiplier = 1.61;
		lastHitStamp = 0L;
		visible = true;
		timespanText = "";
		dpsText = "";
		hpsText = "";
		damagedText = "";
		this.name = name;
	}

	/**
	 * Clones shallowly, then gives the copy its own Timestamps, Extras and list objects, so adding
	 * to one entry's lists does not change the other's; the entries inside the lists are shared.
	 */
	public final CombatStats copy() throws CloneNotSupportedException {
		CombatStats copy = (CombatStats)super.clone();
		if (firstHitTime != null) copy.firstHitTime = new Timestamp(firstHitTime);
		if (lastHitTime != null) copy.lastHitTime = new Timestamp(lastHitTime);
		if (firstHealTime != null) copy.firstHealTime = new Timestamp(firstHealTime);
		if (lastHealTime != null) copy.lastHealTime = new Timestamp(lastHealTime);
		if (extras != null) {
			copy.extras = new Extras();
			copy.extras.putAll(extras);
		}
		copy.buckets = new ArrayList(buckets);
		copy.graphMarks = new ArrayList(graphMarks);
		return copy;
	}

	public final Color pickColor() {
		// -1 gets its own colour; other indices cycle through ten colours, so 2 and 12 look the
		// same.
		if (colorIndex == -1) {
			return new Color(255, 100, 255).darker();
		}
		return switch (colorIndex % 10) {
			case 0 -> new Color(0xF0, 0, 0xF0);
			case 1 -> Color.GREEN.darker();
			case 2 -> new Color(0, 0xBF, 0xFF);
			case 3 -> Color.YELLOW;
			case 4 -> Color.GRAY.brighter();
			case 5 -> new Color(0x66, 0xB4, 0x3C);
			case 6 -> new Color(0, 0x32, 0x9E);
			case 7 -> new Color(0xFF, 0x45, 0);
			case 8 -> new Color(0xF5, 0xF5, 0xF5);
			case 9 -> new Color(0x10, 0x86, 0x8C);
			default -> null;
		};
	}

	/**
	 * Adds one event to stats, where a positive amount is damage and a negative one a heal, then
	 * adds to a bucket or graph point for the current mode. Until a positive amount sets
	 * firstHitTime, no hit or heal time is recorded.
	 */
	private static void recordHit(CombatStats stats, DamageEvent event, Period mode, String target) {
		boolean inMode = false;
		int bucketValue = 0;
		if (stats.firstHitTime == null) {
			if (event.amount > 0) {
				stats.firstHitTime = event.time;
			}
		} else if (event.amount >= 0) {
			stats.lastHitTime = event.time;
		} else if (event.amount < 0) {
			if (stats.firstHealTime == null) stats.firstHealTime = event.time;
			stats.lastHealTime = event.time;
		}

		long sinceFirstHit = 0;
		// Saved before the update so kind 2 can measure the gap since the previous event.
		long previousStamp = stats.lastHitStamp;
		boolean critical = event.tags.contains("Critical");
		if (event.amount >= 0) {
			stats.hitCount += 1;
			stats.totalDamage += event.amount;
			if (critical) {
				stats.critCount += 1;
				stats.uncritDamage = (int)(stats.uncritDamage + event.amount / stats.critMultiplier);
			} else {
				stats.uncritDamage += event.amount;
			}
			// Mode 2 moves the stamp on heals instead, so gaps are measured between events of the
			// graphed kind.
			if (CombatStats.mode != 2) stats.lastHitStamp = event.time.millis();
		} else if (event.amount < 0) {
			stats.healingDone += event.amount;
			stats.healCount += 1;
			if (event.tags.contains("Critical")) stats.healCritCount += 1;
			if (CombatStats.mode == 2) stats.lastHitStamp = event.time.millis();
		}

		int kind = Period.kind(mode);
		Timestamp startTime = stats.firstHitTime;
		if (CombatStats.mode == 0 && event.amount >= 0) {
			bucketValue = event.amount;
			inMode = true;
		} else if (CombatStats.mode == 1 && event.amount >= 0) {
			bucketValue = (int)((double)event.amount / (critical ? stats.critMultiplier : 1));
			inMode = true;
		} else if (CombatStats.mode == 2 && event.amount < 0) {
			bucketValue = -event.amount;
			startTime = stats.firstHealTime;
			inMode = true;
		} else if (CombatStats.mode == 3 && event.amount >= 0) {
			inMode = true;
			if (kind == 2) {
				sinceFirstHit = stats.firstHitTime == null ? 0L : event.time.millis() - stats.firstHitTime.millis();
				// hitCount already includes this hit, so 5 hits 2000 ms after the first give
				// 100*4*1000/2000 = 200, meaning 2.00 hits per second; points within 300 ms of the
				// first hit stay 0.
				if (stats.hitCount > 1 && sinceFirstHit > 300L) bucketValue = (int)(100.0 * (double)(stats.hitCount - 1) * 1000.0 / (double)sinceFirstHit);
			} else {
				// The first hit creates a bucket worth 0; each later hit adds 100, so a bucket
				// holds hits in that second times 100.
				if (stats.buckets.size() > 0) bucketValue = 100;
			}
		}

		if (inMode && startTime != null) {
			if (kind == 1 || kind == 0) {
				// Seconds are numbered from 1: 0 ms and 999 ms after start fall in bucket 1, 1000
				// ms falls in bucket 2.
				long bucketNumber = (int)Math.ceil((double)(event.time.millis() + 1 - startTime.millis()) / 1000.0);
				Entry bucket = null;
				if (stats.buckets.size() != 0) {
					bucket = (Entry)stats.buckets.get(stats.buckets.size() - 1);
				}
				if (bucket != null && (Long)bucket.getKey() == bucketNumber) {
					bucket.setValue((Integer)bucket.getValue() + bucketValue);
				} else {
					// Fills skipped seconds with zeros: a last key of 2 and a new key of 5 add
					// keys 3 and 4 worth 0, then 5.
					if (stats.buckets.size() > 0) {
						bucket = (Entry)stats.buckets.get(stats.buckets.size() - 1);
						long emptySecond = (Long)bucket.getKey();
						while (++emptySecond < bucketNumber) {
							stats.buckets.add(new SimpleEntry(emptySecond, 0));
						}
					}
					stats.buckets.add(new SimpleEntry(bucketNumber, bucketValue));
				}
			}
			if (kind == 2) {
				long timeGap;
				int smoothFactor;
				
				// The first event has no previous stamp, so its gap is 0 and no filler points are
				// added.
				timeGap = previousStamp == 0L ? 0L : event.time.millis() - previousStamp;
				smoothFactor = 1;
				// Finds the smallest divisor leaving at most 1000 ms per step: a 3500 ms gap gives
				// 4, adding zero points at 875, 1750 and 2625 ms after the previous event, so the
				// line drops to 0 between sparse events.
				while (timeGap / smoothFactor > 1000L) {
					++smoothFactor;
				}
				
				int step = 0;
                while (++step < smoothFactor) {
                    addGraphPoint(stats, (long)((double)previousStamp + (double)timeGap / (double)smoothFactor * (double)step), 0, null);
                }

				addGraphPoint(stats, event.time.millis(), bucketValue, target + (critical ? "|Crit" : ""));
			}
		}

		if (event.amount > stats.maxHit) {
			stats.maxHit = event.amount;
		}
	}

	/**
	 * Derives percentages, duration and rates from the counters filled by recordHit, adds graph
	 * points for kinds 1 and 0, and builds the row texts.
	 */
	private static void finishStats(CombatStats stats, Period mode) {
		long healSpan;
		if (stats.firstHitTime != null) {
			if (stats.hitCount > 0) {
				// Truncated percent: 3 crits in 8 hits give 37.
				stats.critPercent = (int)(100 * stats.critCount / stats.hitCount);
			}
			if (stats.healCount > 0) {
				stats.healCritPercent = (int)(100 * stats.healCritCount / stats.healCount);
			}
			if (stats.lastHitTime == null || stats.firstHitTime == null) {
				stats.durationMs = 0L;
			} else {
				stats.durationMs = stats.lastHitTime.difference(stats.firstHitTime);
			}

			if (stats.durationMs > 0L) {
				// Raising short spans to 100 ms limits rates: 1000 damage over 50 ms gives 10000
				// per second, not 20000.
				if (stats.durationMs < 100L) {
					stats.durationMs = 100L;
				}
				if (stats.firstHitTime != null && stats.lastHitTime != null && !stats.firstHitTime.equals(stats.lastHitTime)) {
					// One hit spans no interval, so it gets no rate; hitsPerSecond counts
					// intervals, 5 hits over 2000 ms giving 2.0.
					if (stats.hitCount == 1) {
						stats.dps = 0;
						stats.uncritDps = 0;
					} else {
						// The product is taken in long so damage times 1000 cannot overflow int.
						stats.dps = (int)((long)stats.totalDamage * 1000 / stats.durationMs);
						stats.uncritDps = (int)((long)stats.uncritDamage * 1000 / stats.durationMs);
						stats.hitsPerSecond = (stats.hitCount - 1) * 1000.0 / (double)stats.durationMs;
					}
				}
			} else {
				stats.uncritDps = 0;
				stats.dps = 0;
				stats.hps = 0;
			}
		}
		
		// Needs at least a second between first and last heal; -3000 over 1500 ms gives -2000.
		if (stats.firstHealTime != null && stats.lastHealTime != null
				&& (healSpan = stats.lastHealTime.difference(stats.firstHealTime)) >= 1000L) {
			stats.hps = (int)((long)stats.healingDone * 1000 / healSpan);
		}
		
		int kind = Period.kind(mode);
		// Excluded names get no graph points, though their texts are still built.
		if (!ExportTarget.excludes(stats.name)) {
			Timestamp startTime = stats.firstHitTime;
			if (CombatStats.mode == 2) startTime = stats.firstHealTime;
			if (kind == 1 && stats.buckets.size() > 1) {
				List bucketValues = new ArrayList(stats.buckets.size());
				for (int i = 0; i < stats.buckets.size(); ++i) {
					bucketValues.add((Integer)((Entry)stats.buckets.get(i)).getValue());
				}
				Entry bucket;
				// Kind 1 plots the smoothed bucket values at the end of each bucket's second.
				bucketValues = ExportTarget.smooth(bucketValues, mode.length - 1);
				for (int i = 0; i < bucketValues.size(); ++i) {
					bucket = (Entry)stats.buckets.get(i);
					addGraphPoint(stats, startTime.millis() + (Long)bucket.getKey() * 1000, (Integer)bucketValues.get(i), null);
				}
			}
			// Kind 0 plots the running average over all but the last bucket at the start of each
			// second, e.g. 100 then 200 for buckets 100 and 300, then ends with the overall rate
			// at lastHitStamp.
			if (kind == 0 && stats.buckets.size() > 1) {
				long sum = 0;
				for (int i = 0; i < stats.buckets.size() - 1; ++i) {
					Entry bucketCurrent = (Entry)stats.buckets.get(i);
					sum += (long)((Integer)bucketCurrent.getValue()).intValue();
					int recentAvg = (int)(sum / (long)(i + 1));
					addGraphPoint(stats, startTime.millis() + ((Long)bucketCurrent.getKey() - 1) * 1000, recentAvg, null);
				}
				int finalValue = 0;
				if (CombatStats.mode == 0) {
					finalValue = stats.dps;
				} else if (CombatStats.mode == 1) {
					finalValue = stats.uncritDps;
                } else if (CombatStats.mode == 2) {
					// hps is negative, so negating it makes the heal line positive like the
					// buckets.
					finalValue = -stats.hps;
				} else if (CombatStats.mode == 3) {
					// Scaled by 100 to match the hit-rate buckets.
					finalValue = (int)(100.0 * (double)stats.hitsPerSecond);
				}
				addGraphPoint(stats, stats.lastHitStamp, finalValue, null);
			}
		}
		// Rounds to tenths of a second: 12345 ms gives 123, then "12.3s".
		stats.timespanText = (double)Math.round((double)stats.durationMs / 100) / 10 + "s";
		stats.dpsText = Format.number(stats.totalDamage) + "(" + Format.number(stats.dps) + ")";
		stats.hpsText = Format.number(stats.healingDone) + "(" + Format.number(stats.hps) + ")";
		stats.damagedText = "" + Format.number(stats.damagedReceived);
	}

	/**
	 * Entries in statsByName are not reset here, so they add to what they already hold. Names
	 * missing from the map are skipped on either side of an event.
	 */
	public static void processEvents(List events, Map statsByName, Period mode) {
		total.reset();
		total.graphMarks.clear();
		for (DamageEvent event : (List<DamageEvent>)events) {
			String[] names = new String[]{event.source, event.target};
			for (int i = 0; i < 2; ++i) {
				CombatStats stats = (CombatStats)statsByName.get(names[i]);
				if (stats == null) continue;
				boolean thisIsAttacker = i == 0;
				// total.firstHitTime becomes the earliest positive hit from a known, non-excluded
				// attacker; until it is set, events update nobody.
				if (event.amount > 0 && thisIsAttacker && !ExportTarget.excludes(stats.name) && (total.firstHitTime == null || event.time.millis() < total.firstHitTime.millis())) {
					total.firstHitTime = event.time;
				}
				boolean started = total.firstHitTime != null;
				if (started) {
					if (i == 0) {
						// The target's name becomes the graph label.
						recordHit(stats, event, mode, names[1]);
						if (!ExportTarget.excludes(stats.name)) {
							recordHit(total, event, mode, names[1]);
						}
					}
					if (i == 1) {
						if (event.amount >= 0) {
							stats.lastDamage = event.amount;
							stats.damagedReceived += event.amount;
							stats.recentDamage += event.amount;
						} else {
							stats.healingTotal += event.amount;
							stats.recentDamage += event.amount;
							// A heal larger than recent damage leaves 0: 50 recent damage and a
							// -80 heal give 0.
							if (stats.recentDamage < 0)
								stats.recentDamage = 0;
						}
					}
				}
			}
		}
		// Entries are finished first and the total last, each from its own counters.
		for (CombatStats stats : (Collection<CombatStats>)statsByName.values()) {
			finishStats(stats, mode);
		}
		finishStats(total, mode);
	}

	/**
	 * Appends a mark and widens the entry's min and max range to include the amount.
	 */
	private static void addGraphPoint(CombatStats stats, long time, int amount, String label) {
		stats.graphMarks.add(new GraphMark(time, label, amount));
		if (stats.minValue > amount) {
			stats.minValue = amount;
		}
		if (stats.maxValue < amount) {
			stats.maxValue = amount;
		}
	}

	/**
	 * Clears counters and graph data for reuse; name, colorIndex, visible and the cached row texts
	 * are kept.
	 */
	public final void reset() {
		this.durationMs = 0L;
		this.uncritDamage = 0;
		this.totalDamage = 0;
		this.healingDone = 0;
		this.dps = 0;
		this.hps = 0;
		this.uncritDps = 0;
		this.damagedReceived = 0;
		this.healingTotal = 0;
		this.maxHit = 0;
		this.firstHitTime = null;
		this.firstHealTime = null;
		this.lastHitTime = null;
		this.critPercent = 0;
		this.healCritPercent = 0;
		this.hitsPerSecond = 0;
		this.hitCount = 0L;
		this.critCount = 0;
		this.healCritCount = 0;
		this.healCount = 0;
		this.recentDamage = 0;
		this.buckets.clear();
		this.minValue = 100000000;
		this.maxValue = 0;
		this.lastHitStamp = 0L;
		this.graphMarks.clear();
		this.extras = null;
	}

	private static List playerColumns;
	private static List monsterColumns;
	private static List allColumns;

	static {
		playerColumns = new PlayerColumns();
		monsterColumns = new MonsterColumns();
		allColumns = new AllColumns();
		String keys;
		if ((keys = PreferenceStore.get("ColumnsPlayers")) != null) playerColumns = parseColumns(keys);
		if ((keys = PreferenceStore.get("ColumnsMonsters")) != null) monsterColumns = parseColumns(keys);
	}

	/**
	 * Keys keep their order; keys matching no ColumnType are dropped and repeated keys give
	 * repeated columns.
	 */
	private static List parseColumns(String keys) {
		List result = new ArrayList();
		for (String key : keys.split(" ")) {
			for (ColumnType column : ColumnType.values()) {
				if (column.key.contentEquals(key)) {
					result.add(column);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Set 1 means players and 2 monsters; any other value gives all columns.
	 */
	public static List columnsFor(int set) {
		List column = allColumns;
		if (set == 0) column = allColumns;
		else if (set == 1) column = playerColumns;
		else if (set == 2) column = monsterColumns;
		return column;
	}

	public static int drawHeaderRow(Graphics g, int x, int y, int set) {
		int offset = 0;
		List columns = columnsFor(set);
		// The mouse counts as over the header when it lies between the text's ascent and its
		// baseline.
		boolean hovering = MainPanel.mouseY > y - g.getFontMetrics().getAscent() && MainPanel.mouseY < y;
		for (int i = 0; i < columns.size(); i++) {
			ColumnType column = (ColumnType)columns.get(i);
			// The header under the mouse is drawn bold and stored in hoverColumn and hoverSet; the
			// others are bold italic.
			if (hovering && MainPanel.mouseX > 10 + offset
					&& MainPanel.mouseX < 10 + offset + column.width) {
				CombatStats.hoverColumn = i;
				CombatStats.hoverSet = set;
				g.setFont(g.getFont().deriveFont(Font.BOLD));
			} else {
				g.setFont(g.getFont().deriveFont(Font.BOLD | Font.ITALIC));
			}
			g.drawString(column.label, 10 + offset, y);
			offset += column.width;
		}
		// Returns the summed column widths plus a 10 pixel margin.
		offset += 10;
		return offset;
	}

	public final void drawRow(Graphics g, int x, int y, int set) {
		int offset = 0;
		List columns = columnsFor(set);
		for (ColumnType column : (List<ColumnType>)columns) {
  String text = null;
  switch (column) {
  case NAME:
   // Names are cut to 14 characters to fit the column.
   text = name.substring(0, Math.min(14, name.length()));
   break;
  case CRIT_X:
   text = critPercent + "(" + healCritPercent + ")";
   break;
  case DAMAGED:
   text = damagedText;
   break;
  case HITS_PS:
   // Shows the hit count and the rate to two decimals.
   text = hitCount + "(" + new DecimalFormat("##.00").format(hitsPerSecond) + ")";
   break;
  case MAX_HIT:
   text = "" + Format.number(maxHit);
   break;
  case TIMESPAN:
   text = timespanText;
   break;
  case TOTAL_DPS:
   text = dpsText;
   break;
  case TOTAL_HPS:
   text = hpsText;
   break;
  case UNCRIT_DMG:
   // Built on each draw, unlike the texts cached by finishStats.
   text = Format.number(uncritDamage) + "(" + Format.number(uncritDps) + ")";
   break;
  default:
   break;
  }
			g.drawString(text, 40 + offset, y);
			offset += column.width;
		}
	}

	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
