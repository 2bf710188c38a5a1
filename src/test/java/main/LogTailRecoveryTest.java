/*
 * Checks how LogTailRecovery keeps a summary's tail in line with the log copy: a line moved aside
 * by a Custom insert is put back after it, and a recorded line is replaced once the copy holds its
 * grown, complete form.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTailRecoveryTest {
	static final String first = "10:00:00.000 [System] Logged in as Alice on 01/02/2024";
	static final String hit = "10:00:01.000 [Combat] Alice hits a goblin for 12";
	static final String custom = "10:00:02.000 [Custom] note";

	@TempDir
	Path folder;

	File file(String name, String text) throws Exception {
		return Files.writeString(this.folder.resolve(name), text).toFile();
	}

	@Test
	void recordIsPutBackAfterCustomLine() throws Exception {
		File copy = file("copy.log", first + "\n" + hit + "\n");
		File summary = file("summary.log", first + "\n" + hit + "\n");
		// Identical files need nothing, so the result is null.
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		CustomLineRecord.insert(summary, List.of(custom));
		// Inserting the Custom line takes the hit off the end.
		assertEquals(List.of(first, custom), Files.readAllLines(summary.toPath()));
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		// The calls return null, yet the hit is back after the Custom line.
		assertEquals(List.of(first, custom, hit), Files.readAllLines(summary.toPath()));
	}

	@Test
	void grownLineReplacesRecordedLineWhenComplete() throws Exception {
		File summary = file("summary.log", first + "\n" + custom + "\n" + hit + "\n");
		file("summary.log.record", hit);
		File copy = file("copy.log", first + "\n" + hit + "5");
		// The grown line has no newline yet, so it counts as incomplete and nothing changes.
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		file("copy.log", "10:00:00.000 [System] other\n" + hit + "5\n");
		// A copy whose earlier line differs leaves the summary as it was.
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		assertEquals(List.of(first, custom, hit), Files.readAllLines(summary.toPath()));
		file("copy.log", first + "\n" + hit + "5\n");
		// Now complete and matching, the grown line replaces the recorded one and is returned.
		assertEquals(hit + "5", LogTailRecovery.recoverTail(copy, summary));
		assertEquals(List.of(first, custom, hit + "5"), Files.readAllLines(summary.toPath()));
		// A second call finds nothing left to do.
		assertNull(LogTailRecovery.recoverTail(copy, summary));
		assertEquals(List.of(first, custom, hit + "5"), Files.readAllLines(summary.toPath()));
	}
}
