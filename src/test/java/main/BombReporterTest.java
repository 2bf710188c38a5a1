/*
 * Runs BombReporter against a local HTTPS server that records each request's query, and checks
 * that a bomb and a trickster sighting are each reported once with the right fields.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BombReporterTest {
	@Test
	void reportsEachBombAndTricksterOnce() throws Exception {
		List queries = new ArrayList();
		try (ServerSocket socket = TestServer.https(target -> {
			queries.add(URI.create(target).getRawQuery());
			return new byte[0];
		})) {
			String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"));
			List lines = List.of(now + " [System] Bomb Activated! A Mount Speed bomb was activated in Eastwood",
					now + " [System] This bomb was activated on 05/14/2024, 03:20:00 PM UTC",
					now + " [System] System Notice A trickster has been seen in Eastwood.");
			// Feeding the same lines a second time still leaves only two requests.
			BombReporter.processChatLines(lines);
			BombReporter.processChatLines(lines);
			assertEquals(2, queries.size());
			// 03:20:00 PM becomes 15:20:00, form-encoded with + for a space and %3A for a colon.
			assertEquals("bt=Mount+Speed&ba=Eastwood&at=2024-05-14+15%3A20%3A00", queries.get(0));
			String notice = (String) queries.get(1);
			assertTrue(notice.endsWith("&zone=Eastwood"), notice);
			// Characters 5 to 28 hold the encoded yyyy-MM-dd+HH:mm:ss, which must be within 10 s
			// of the current UTC time.
			LocalDateTime time = LocalDateTime.parse(notice.substring(5, 28), DateTimeFormatter.ofPattern("yyyy-MM-dd+HH'%3A'mm'%3A'ss"));
			assertTrue(Duration.between(time, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 10, notice);
		}
	}
}
