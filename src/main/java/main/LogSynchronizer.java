/*
 * Keeps snapshots of a source and its target from the last verified sync, so a later sync can
 * append just the bytes the source gained instead of running the full fallback. Each call first
 * clears that cache and restores it only after the fast path or the fallback has been checked
 * against the disk, so any doubt sends the next call through the fallback.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

// Appends only the new tail of a growing file when both files are unchanged since the last sync,
// otherwise falls back to a full sync.
final class LogSynchronizer {
	/**
	 * When true, Custom-tagged target lines are ignored while checking that a fallback left the
	 * target equal to the source.
	 */
	private final boolean skipCustom;
	private FileSnapshot lastSnapshot;
	private FileSnapshot lastTargetSnapshot;

	LogSynchronizer(boolean skipCustom) {
		this.skipCustom = skipCustom;
	}

	synchronized List<String> sync(File source, File target, SyncFunction fallback) throws IOException {
		FileSnapshot previousSource = lastSnapshot;
		FileSnapshot previousTarget = lastTargetSnapshot;
		// Clearing first means an exception or failed check leaves no stale cache; both fields are
		// set and cleared together, so previousTarget is non-null whenever previousSource is.
		lastSnapshot = null;
		lastTargetSnapshot = null;
		String charsetName = java.nio.charset.Charset.defaultCharset().name();
		boolean byteCompatible = charsetName.equals("UTF-8")
				|| charsetName.equals("windows-1252")
				|| charsetName.equals("ISO-8859-1")
				|| charsetName.equals("US-ASCII");
		// The fast path re-encodes decoded lines and compares raw bytes, so it is limited to these
		// charsets; any other charset uses the fallback and caches nothing.
		if (!byteCompatible) {
			return fallback.sync(source, target);
		}
		FileSnapshot currentSource = FileSnapshot.capture(source);
		if (previousSource != null && currentSource != null
				&& currentSource.isPrefixOf(previousSource) && previousTarget.matchesFile(target)) {
			List<String> newLines = new ArrayList<>();
			try (FileInputStream sourceFile = new FileInputStream(source)) {
				// Reading starts at the previous size, which capture guarantees ends on a newline,
				// so only whole new lines are read.
				sourceFile.getChannel().position(previousSource.attributes.size());
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(sourceFile, java.nio.charset.Charset.defaultCharset()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						newLines.add(line);
					}
				}
			}
			// Both files are rechecked after the read so a concurrent write does not produce a
			// partial append.
			if (currentSource.matchesFile(source) && previousTarget.matchesFile(target)) {
				byte[] appendedBytes = toBytes(newLines);
				try (FileOutputStream output = new FileOutputStream(target, true)) {
					output.write(appendedBytes);
				}
				FileSnapshot updatedTarget = FileSnapshot.capture(target);
				// The new target must equal the old target plus exactly these bytes before the
				// snapshots are cached.
				if (updatedTarget != null && updatedTarget.isExtendedBy(previousTarget, appendedBytes) && updatedTarget.matchesFile(target)) {
					lastSnapshot = currentSource;
					lastTargetSnapshot = updatedTarget;
					return newLines;
				}
			}
		}
		List<String> result = fallback.sync(source, target);
		FileSnapshot returnedSource = FileSnapshot.capture(source);
		FileSnapshot returnedTarget = FileSnapshot.capture(target);
		// After a fallback the cache is kept only if the source did not change during it and the
		// target now holds the same lines as the source.
		if (currentSource != null && returnedSource != null && returnedTarget != null
				&& currentSource.sameAs(returnedSource) && isSameContent(source, target)
				&& returnedSource.matchesFile(source) && returnedTarget.matchesFile(target)) {
			lastSnapshot = returnedSource;
			lastTargetSnapshot = returnedTarget;
		}
		return result;
	}

	private static byte[] toBytes(List<String> lines) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bytes, java.nio.charset.Charset.defaultCharset()))) {
			for (String line : lines) {
				// Example: lines "a" and "b" with a "\n" separator encode to 4 bytes in UTF-8.
				writer.append(line).append(System.lineSeparator());
			}
		}
		return bytes.toByteArray();
	}

	private boolean isSameContent(File logFile, File targetFile) {
		try (BufferedReader logReader = new BufferedReader(new FileReader(logFile));
			 BufferedReader targetReader = new BufferedReader(new FileReader(targetFile))) {
			String logLine;
			while ((logLine = logReader.readLine()) != null) {
				if (!logLine.equals(readLineSkippingCustom(targetReader))) {
					return false;
				}
			}
			return readLineSkippingCustom(targetReader) == null;
		} catch (IOException ex) {
			return false;
		}
	}

	private String readLineSkippingCustom(BufferedReader reader) throws IOException {
		String line;
		do {
			line = reader.readLine();
		} while (skipCustom && line != null && line.startsWith(" [Custom]", 12));
		return line;
	}
}
