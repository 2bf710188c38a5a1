/*
 * Parses one log with two logins and checks how EntryConverter cuts it into fights, keeps each
 * player's figures and names, groups fights by monster within a session, and filters merged
 * entries to a set period.
 */
package Converters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

import Data.Fight;
import Data.Group;
import Data.Store;
import Extra.Period;

class EntryConverterTest {
	@Test
	void fightsSplitAtPauseAndGroupByMonsterWithinSession() {
		FileParser parser = new FileParser();
		List events = parser.parseEntries(List.of(
				"10:00:00.000 [System] Logged in as Alice on 01/02/2024",
				"10:00:01.000 [Combat] Alice hits a goblin for 100",
				"10:00:05.000 [Combat] Bob hits a goblin for 50 (Critical)",
				"10:00:08.000 [Combat] Bob heals Alice for 20",
				"10:00:20.000 [Combat] Alice hits a goblin for 10",
				"10:00:40.000 [Combat] Alice hits the troll for 70",
				"10:01:00.000 [System] Logged in as Alice on 01/02/2024",
				"10:01:05.000 [Combat] Alice hits the troll for 5"));
		EntryConverter converter = new EntryConverter();
		Store store = new Store();
		List fights = converter.convert(true, events, store);
		// There are four fights: goblin from 10:00:01 to 10:00:08, goblin at 10:00:20 after a 12 s
		// pause, troll at 10:00:40, and troll at 10:01:05 after the second login.
		assertEquals(4, fights.size());
		Fight first = (Fight) fights.get(0);
		assertEquals("a goblin", first.subtitle);
		assertEquals(7000, first.end.difference(first.label));
		// Bob's heal of 20 is kept as Healing beside his single critical hit of 50.
		assertEquals("{Damage=50, Hits=1, Crits=1, Max hit=50, Healing=20}", first.playerStats.get("Bob").toString());
		assertEquals(List.of("Alice", "Bob"), store.players.stream().sorted().toList());
		assertEquals(fights.get(3), converter.defaultFight);

		List groups = converter.toGroups(EntryConverter.summarize(fights, store));
		converter.linkGroups(fights, groups, parser);
		List names = new ArrayList();
		for (Iterator i = groups.iterator(); i.hasNext(); ) {
			Group group = (Group) i.next();
			names.add(group.name + " " + group.endTime.difference(group.startTime));
		}
		// Both goblin fights share one group spanning 10:00:01 to 10:00:20, which is 19000 ms,
		// while the trolls in different sessions stay apart.
		assertEquals(List.of("a goblin 19000", "the troll 0", "the troll 0"), names);

		store.period = new Period(((Fight) fights.get(1)).label, ((Fight) fights.get(2)).end);
		assertEquals(2, EntryConverter.filter(EntryConverter.merge(events, fights, store), store.entries).size());
	}
}
