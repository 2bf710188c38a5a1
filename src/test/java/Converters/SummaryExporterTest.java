/*
 * Checks that once the fight is over, SummaryExporter replaces the summary's last log line with a
 * Custom fight line and saves the replaced line beside the file with a .record suffix.
 */
package Converters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SummaryExporterTest {
	@Test
	void endedFightTakesPlaceOfLastLogLine(@TempDir Path folder) throws Exception {
		File summary = folder.resolve("summary.log").toFile();
		Files.write(summary.toPath(), List.of("10:00:00.000 [System] Logged in as Alice on 01/02/2024", "10:00:01.000 [Combat] Alice hits a goblin for 1,200"));
		List lines = List.of("10:00:00.000 [System] Logged in as Alice on 01/02/2024",
				"10:00:01.000 [Combat] Alice hits a goblin for 1200", "10:00:03.000 [Combat] Alice hits a goblin for 34");
		SummaryExporter.export(null, lines, summary);
		// Right after the hits, the summary still holds its two lines.
		assertEquals(2, Files.readAllLines(summary.toPath()).size());
		SummaryExporter.export(null, List.of("10:00:20.000 [System] Bye"), summary);
		SummaryExporter.export(null, List.of("10:00:30.000 [System] Bye"), summary);
		assertEquals(List.of("10:00:00.000 [System] Logged in as Alice on 01/02/2024",
				"10:00:03.000 [Custom] Fight 01/02/2024 10:00:01 on a goblin, 2s: Alice 1,234 damage 0 healing"), Files.readAllLines(summary.toPath()));
		assertEquals("10:00:01.000 [Combat] Alice hits a goblin for 1,200", Files.readString(folder.resolve("summary.log.record")));
	}
}
