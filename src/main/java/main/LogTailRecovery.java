/*
 * Works out a new final line for a copy of a log by comparing it with its source file. recoverTail
 * loads a CustomLineRecord from the copy, walks both files line by line, and passes the chosen
 * tail bytes to that record's write method for the copy. Source attributes are read before and
 * after the walk and compared by isUnchanged, so nothing is written if the source changed
 * meanwhile. endsWithNewline tells whether the source's last line is complete.
 */
package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Objects;

final class LogTailRecovery {
	/**
	 * Returns null when no record loads or the files diverge; after writing, returns the source
	 * line only when it is longer in bytes than the record.
	 */
	static String recoverTail(File source, File copy) throws IOException {
		CustomLineRecord record; if ((record = CustomLineRecord.load(copy)) == null) return null;
		var before = readAttributes(source);
		var sourceEndsWithNewline = endsWithNewline(source);
		byte[] tail = null;
		String recovered = null;
		try (var sourceReader = new BufferedReader(new FileReader(source));
			 var copyReader = new BufferedReader(new FileReader(copy))) {
			String copyLine = copyReader.readLine();
			while (copyLine != null) {
				var nextCopyLine = copyReader.readLine();
				var last = nextCopyLine == null;
				// Lines marked " [Custom]" in the copy have no counterpart in the source log
				if (copyLine.startsWith(" [Custom]", 12)) {
					if (last) {
						// A final custom line is replaced by the record's own bytes plus the
						// platform line separator.
						tail = appendLineSeparator(record.record);
						break;
					}
				} else {
					var sourceLine = sourceReader.readLine();
					if (sourceLine == null) return null;
					if (last) {
						if (!record.matches(sourceLine)) return null;
						// A last source line with no newline after it may still be growing, so
						// nothing is recovered.
						if (!sourceEndsWithNewline && sourceReader.readLine() == null) return null;
						var bytes = sourceLine.getBytes(Charset.defaultCharset());
						tail = appendLineSeparator(bytes);
						if (record.record.length < bytes.length) recovered = sourceLine;
						break;
					}
					// Each earlier line must match exactly, so the copy stays a prefix of the
					// source.
					if (!sourceLine.equals(copyLine)) return null;
				}
				copyLine = nextCopyLine;
			}
		}
		if (tail == null) return null;
		if (!isUnchanged(before, readAttributes(source))) throw new IOException("Source log changed during archive tail recovery");
		record.write(copy, tail);
		return recovered;
	}

	private static byte[] appendLineSeparator(byte[] line) {
		byte[] separator = System.lineSeparator().getBytes(Charset.defaultCharset());
		byte[] result = Arrays.copyOf(line, line.length + separator.length);
		System.arraycopy(separator, 0, result, line.length, separator.length);
		return result;
	}

	private static boolean endsWithNewline(File source) throws IOException {
		try (var file = new RandomAccessFile(source, "r")) {
			// An empty file counts as ending with a newline.
			if (file.length() == 0) return true;
			file.seek(file.length() - 1);
			var end = file.read();
			return end == '\n' || end == '\r';
		}
	}

	static BasicFileAttributes readAttributes(File file) throws IOException {
		return Files.readAttributes(file.toPath(), BasicFileAttributes.class);
	}

	private static boolean isUnchanged(BasicFileAttributes before, BasicFileAttributes after) {
		return Objects.equals(before.fileKey(), after.fileKey())
				&& before.size() == after.size()
				&& before.creationTime().equals(after.creationTime())
				&& before.lastModifiedTime().equals(after.lastModifiedTime());
	}
}
