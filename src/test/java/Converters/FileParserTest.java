/*
 * Feeds FileParser lines with and without a login and checks event times, parsed hit fields, and
 * the session periods that logins open. Times are compared as epoch milliseconds in the system
 * time zone.
 */
package Converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

import Data.DamageEvent;
import Data.Event;
import Extra.Period;

class FileParserTest {
	static long millis(int year, int month, int day, int hour, int minute, int second) {
		return LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	void loginStartsPeriodAndEarlierTimeMovesToNextDay() {
		FileParser parser = new FileParser();
		List events = parser.parseEntries(List.of(
				"08:00:00.000 [System] Welcome",
				"23:59:58.000 [System] Logged in as Alice on 03/14/2024",
				"23:59:59.000 [Combat] Alice hits a forest goblin for 120 (Critical)",
				"00:00:01.000 [Combat] Bob heals Alice for 30"));
		events.addAll(parser.parseEntries(List.of("00:00:02.000 [System] Logged in as Alice on 03/20/2024")));
		LocalDate today = LocalDate.now();
		// Before any login, the date falls back to today.
		assertEquals(millis(today.getYear(), today.getMonthValue(), today.getDayOfMonth(), 8, 0, 0), ((Event) events.get(0)).time.millis());
		DamageEvent hit = (DamageEvent) events.get(2);
		assertEquals("Alice|a forest goblin|120|(Critical)", hit.source + "|" + hit.target + "|" + hit.amount + "|" + hit.tags);
		// Heals are stored as negative amounts.
		assertEquals(-30, ((DamageEvent) events.get(3)).amount);
		assertEquals(2, parser.periods.size());
		Period first = (Period) parser.periods.get(0);
		assertEquals(millis(2024, 3, 14, 23, 59, 58), first.start.millis());
		// 00:00:01 is earlier than the line before it, so it moves to the next day, and the period
		// ends at that last event.
		assertEquals(millis(2024, 3, 15, 0, 0, 1), first.end.millis());
		assertEquals(millis(2024, 3, 20, 0, 0, 2), ((Period) parser.periods.get(1)).start.millis());
		// A missing file yields an empty list rather than an error.
		assertTrue(FileParser.parseFile(null, new File("missing.log")).isEmpty());
	}
}
