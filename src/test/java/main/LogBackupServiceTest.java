/*
 * Tests LogBackupService's private log comparison and sync through reflection, LogSynchronizer's
 * fast path against its fallback, and a running backup service that mirrors the live log, files a
 * dated backup and appends to the summary. All files live in a JUnit temporary folder, and the
 * preferences point at them.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Drawing.MainPanel;
import Drawing.OverlayView;
import Settings.PreferenceStore;
import Tools.LogPaths;

class LogBackupServiceTest {
	@TempDir
	Path folder;

	/**
	 * Invokes a private static method by name and parameter types; reflective failures come back
	 * as IOException, so callers handle only that.
	 */
	static Object call(String name, Class[] types, Object... arguments) throws IOException {
		try {
			Method method = LogBackupService.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(null, arguments);
		}
		catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	File file(String name, String text) throws Exception {
		return Files.writeString(this.folder.resolve(name), text).toFile();
	}

	@Test
	void recordedLineMatchesItsGrownSourceLine() throws Exception {
		Class[] types = {File.class, File.class, boolean.class};
		File copy = file("copy.log", "10:00:00.000 [System] a\n10:00:01.000 [Combat] Alice hits a goblin for 125\n");
		File summary = file("summary.log", "10:00:00.000 [System] a\n10:00:02.000 [Custom] note\n10:00:01.000 [Combat] Alice hits a goblin for 12\n");
		// Without a record, the copy's grown line differs from the summary's last line, giving 1.
		assertEquals(1, call("compareLogsCustom", types, copy, summary, true));
		file("summary.log.record", "10:00:01.000 [Combat] Alice hits a goblin for 12");
		// With the record holding the summary's last line and the third argument true, the grown
		// 125 line matches it, giving 0; with false, the result is 1 again.
		assertEquals(0, call("compareLogsCustom", types, copy, summary, true));
		assertEquals(1, call("compareLogsCustom", types, copy, summary, false));
	}

	@Test
	void fastPathAppendsWhatFallbackWould() throws Exception {
		File source = file("combat.log", "10:00:00.000 [System] a\n");
		File target = this.folder.resolve("copy.log").toFile();
		int[] fallbacks = {0};
		// The fallback counts its calls and delegates to the private syncOrReplace.
		SyncFunction fallback = (input, output) -> {
			fallbacks[0]++;
			return (List<String>) call("syncOrReplace", new Class[] {File.class, File.class}, input, output);
		};
		LogSynchronizer synchronizer = new LogSynchronizer(false);
		assertEquals(List.of("10:00:00.000 [System] a"), synchronizer.sync(source, target, fallback));
		Files.writeString(source.toPath(), "10:00:01.000 [System] b\n", java.nio.file.StandardOpenOption.APPEND);
		File other = file("other.log", "10:00:00.000 [System] a\n");
		// The expected result is what syncOrReplace gives for a fresh copy that holds the old
		// line.
		List expected = (List) call("syncOrReplace", new Class[] {File.class, File.class}, source, other);
		assertEquals(expected, synchronizer.sync(source, target, fallback));
		// Over the first two syncs the fallback runs once, and the other sync appends the new line
		// by itself.
		assertEquals(1, fallbacks[0]);
		assertEquals(Files.readString(other.toPath()), Files.readString(target.toPath()));
		// Once the target's text is changed, the next sync falls back again.
		file("copy.log", "changed\n");
		synchronizer.sync(source, target, fallback);
		assertEquals(2, fallbacks[0]);
	}

	static void waitFor(File file, String text) throws Exception {
		// Polls up to 300 times at 100 ms, which is 30 s, until the file exists with exactly this
		// text, then asserts so that a timeout shows both texts.
		for (int i = 0; i < 300 && !(file.isFile() && Files.readString(file.toPath()).equals(text)); i++) {
			Thread.sleep(100);
		}
		assertEquals(text, Files.readString(file.toPath()));
	}

	@Test
	void runningServiceMirrorsAndBacksUpThenAppendsToSummary() throws Exception {
		File log = file("combat.log", "10:00:00.000 [System] Logged in as Ann on 01/02/2026\n");
		File summary = this.folder.resolve("summary.log").toFile();
		PreferenceStore.set("LogPath", log.getPath());
		PreferenceStore.set("SummaryFile", "");
		// Deleting the old copy makes the service write it anew.
		new File(LogPaths.logCopyPath).delete();
		Main.window = new MainPanel();
		Main.overlay = new OverlayView();
		Thread service = new Thread(LogBackupService::runBackups);
		// As a daemon, the service thread does not keep the JVM running after the tests.
		service.setDaemon(true);
		service.start();
		waitFor(new File(LogPaths.logCopyPath), Files.readString(log.toPath()));
		// The backup path comes from the log's last-modified time, with English month and weekday
		// names.
		String dated = new SimpleDateFormat("yyyy/MM(MMMM)/dd(EEEE)/HH_mm", Locale.ENGLISH).format(log.lastModified());
		waitFor(new File(LogPaths.backupFolder, dated + ".log"), Files.readString(log.toPath()));

		PreferenceStore.set("SummaryFile", summary.getPath());
		Files.writeString(log.toPath(), "10:00:01.000 [Combat] Ann hits a rat for 5\n", StandardOpenOption.APPEND);
		// Once the summary is set, the appended line makes it equal to the whole log.
		waitFor(summary, Files.readString(log.toPath()));
	}
}
