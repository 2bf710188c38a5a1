package Converters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import Data.DamageEvent;
import Data.Event;
import Data.Fight;
import Data.Group;
import Data.Stats;
import Data.Store;
import Extra.Period;

/**
 * Splits the events into fights and the fights into groups, and picks the events of a view.
 * summarize gives one Group per fight (its monster and times), toGroups joins consecutive ones on
 * the same monster, and linkGroups cuts a group where a new session of the log begins between two
 * of its fights, so that no group spans two sessions.
 */
public final class EntryConverter {
	/**
	 * A gap of this many milliseconds or more between combat events ends a fight.
	 */
	public static final long pause = 10000;

	public Fight defaultFight;
	private List fights = new ArrayList();
	private int consumed = 0;
	private Map monsterDamage = new HashMap();

	/**
	 * The events are the whole log so far; only those not seen before are added to the fights,
	 * unless reset starts over.
	 */
	public List convert(boolean reset, List events, Store store) {
		if (reset) {
			this.fights = new ArrayList();
			this.consumed = 0;
		}
		Fight fight = this.fights.isEmpty() ? null : (Fight) this.fights.get(this.fights.size() - 1);
		for (int i = this.consumed; i < events.size(); i++) {
			if (!(events.get(i) instanceof DamageEvent)) {
				continue;
			}
			DamageEvent event = (DamageEvent) events.get(i);
			if (fight == null || event.time.difference(fight.end) >= pause) {
				fight = new Fight();
				fight.label = event.time;
				fight.subtitle = "";
				this.fights.add(fight);
				this.monsterDamage.clear();
			}
			fight.end = event.time;
			Stats source = statsOf(fight, event.source);
			statsOf(fight, event.target);
			if (source != null && event.amount >= 0) {
				source.put("Damage", (Integer) source.get("Damage") + event.amount);
				source.put("Hits", (Integer) source.get("Hits") + 1);
				if (event.tags.contains("Critical")) {
					source.put("Crits", (Integer) source.get("Crits") + 1);
				}
				source.put("Max hit", Math.max((Integer) source.get("Max hit"), event.amount));
			} else if (source != null) {
				source.put("Healing", (Integer) source.get("Healing") - event.amount);
			}
			if (ExportTarget.excludes(event.target) && event.amount > 0) {
				Long damage = (Long) this.monsterDamage.getOrDefault(event.target, 0L) + event.amount;
				this.monsterDamage.put(event.target, damage);
				if (damage > (Long) this.monsterDamage.getOrDefault(fight.subtitle, 0L)) {
					fight.subtitle = event.target;
				}
			}
		}
		this.consumed = events.size();
		for (Iterator i = this.fights.iterator(); i.hasNext(); ) {
			for (Iterator j = ((Fight) i.next()).playerStats.keySet().iterator(); j.hasNext(); ) {
				Object name = j.next();
				if (!store.players.contains(name)) {
					store.players.add(name);
				}
			}
		}
		this.defaultFight = fight;
		return this.fights;
	}

	/**
	 * The player's figures in the fight, made on first sight; null for a monster.
	 */
	private static Stats statsOf(Fight fight, String name) {
		if (ExportTarget.excludes(name)) {
			return null;
		}
		Stats stats = (Stats) fight.playerStats.get(name);
		if (stats == null) {
			stats = new Stats();
			String[] keys = {"Damage", "Hits", "Crits", "Max hit", "Healing"};
			for (int i = 0; i < keys.length; i++) {
				stats.put(keys[i], 0);
			}
			fight.playerStats.put(name, stats);
		}
		return stats;
	}

	/**
	 * One Group per fight, also kept in store.groups.
	 */
	public static List summarize(List fights, Store store) {
		List summaries = new ArrayList();
		for (Iterator i = fights.iterator(); i.hasNext(); ) {
			Fight fight = (Fight) i.next();
			Group group = new Group();
			group.name = fight.subtitle;
			group.startTime = fight.label;
			group.endTime = fight.end;
			summaries.add(group);
		}
		store.groups.clear();
		store.groups.addAll(summaries);
		return summaries;
	}

	/**
	 * Joins consecutive summaries on the same monster.
	 */
	public List toGroups(List summaries) {
		List groups = new ArrayList();
		Group group = null;
		for (Iterator i = summaries.iterator(); i.hasNext(); ) {
			Group summary = (Group) i.next();
			if (group == null || !group.name.equals(summary.name)) {
				group = new Group();
				group.name = summary.name;
				group.startTime = summary.startTime;
				groups.add(group);
			}
			group.endTime = summary.endTime;
		}
		return groups;
	}

	/**
	 * Cuts, in place, each group whose fights lie in two sessions of the log.
	 */
	public void linkGroups(List fights, List groups, FileParser fileParser) {
		int index = 0;
		Fight previous = null;
		for (Iterator i = fights.iterator(); i.hasNext() && index < groups.size(); ) {
			Fight fight = (Fight) i.next();
			Group group = (Group) groups.get(index);
			if (fight.label.millis() > group.endTime.millis()) {
				index++;
			} else if (previous != null && session(fileParser.periods, previous) != session(fileParser.periods, fight)) {
				Group rest = new Group();
				rest.name = group.name;
				rest.startTime = fight.label;
				rest.endTime = group.endTime;
				group.endTime = previous.end;
				groups.add(++index, rest);
			}
			previous = fight;
		}
	}

	/**
	 * The number of sessions that begin no later than the fight.
	 */
	private static int session(List periods, Fight fight) {
		int session = 0;
		for (Iterator i = periods.iterator(); i.hasNext(); ) {
			if (((Period) i.next()).start.millis() <= fight.label.millis()) {
				session++;
			}
		}
		return session;
	}

	/**
	 * The events inside store.period, bounds included; all of them when it is null.
	 */
	public static List merge(List events, List fights, Store store) {
		List merged = new ArrayList();
		for (Iterator i = events.iterator(); i.hasNext(); ) {
			Event event = (Event) i.next();
			if (store.period == null || event.time.millis() >= store.period.start.millis() && event.time.millis() <= store.period.end.millis()) {
				merged.add(event);
			}
		}
		return merged;
	}

	/**
	 * The DamageEvents of the merged events, gathered into entries.
	 */
	public static List filter(List merged, List entries) {
		entries.clear();
		for (Iterator i = merged.iterator(); i.hasNext(); ) {
			Object event = i.next();
			if (event instanceof DamageEvent) {
				entries.add(event);
			}
		}
		return entries;
	}
}
