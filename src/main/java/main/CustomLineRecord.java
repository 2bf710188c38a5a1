package main;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The log line that " [Custom]" lines took the place of at the end of the summary file, kept in a
 * file beside it (summary path + ".record") until LogTailRecovery puts it back.
 */
public final class CustomLineRecord {
	byte[] record;
	private File file;

	private CustomLineRecord(byte[] record, File file) {
		this.record = record;
		this.file = file;
	}

	/**
	 * The record of the summary file, or null when there is none.
	 */
	static CustomLineRecord load(File summary) throws IOException {
		File file = new File(summary.getPath() + ".record");
		return file.isFile() ? new CustomLineRecord(Files.readAllBytes(file.toPath()), file) : null;
	}

	/**
	 * True when the line starts with the recorded text, as the source line does once it has grown.
	 */
	boolean matches(String line) {
		return line.startsWith(new String(this.record, Charset.defaultCharset()));
	}

	/**
	 * Appends tail to the file, in place of its last line when that is still the recorded line.
	 * The written line becomes the record, so a source line that grows further replaces it again.
	 */
	void write(File copy, byte[] tail) throws IOException {
		byte[] separator = System.lineSeparator().getBytes(Charset.defaultCharset());
		byte[] line = Arrays.copyOf(this.record, this.record.length + separator.length);
		System.arraycopy(separator, 0, line, this.record.length, separator.length);
		try (RandomAccessFile output = new RandomAccessFile(copy, "rw")) {
			long start = output.length() - line.length;
			if (start >= 0 && Arrays.equals(read(output, start, line.length), line) && (start == 0 || read(output, start - 1, 1)[0] == '\n')) {
				output.setLength(start);
			}
			output.seek(output.length());
			output.write(tail);
		}
		this.record = Arrays.copyOf(tail, tail.length - separator.length);
		Files.write(this.file.toPath(), this.record);
	}

	/**
	 * Writes the lines at the end of the summary file, each with a line separator. When the file
	 * ends with a log line, that line is kept as the record first and the lines take its place.
	 */
	public static void insert(File summary, List lines) throws IOException {
		StringBuilder text = new StringBuilder();
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			text.append(i.next()).append(System.lineSeparator());
		}
		try (RandomAccessFile output = new RandomAccessFile(summary, "rw")) {
			long end = output.length();
			if (end > 0 && read(output, end - 1, 1)[0] == '\n') {
				end--;
			}
			if (end > 0 && read(output, end - 1, 1)[0] == '\r') {
				end--;
			}
			long start = end;
			while (start > 0 && read(output, start - 1, 1)[0] != '\n') {
				start--;
			}
			byte[] last = read(output, start, (int) (end - start));
			if (output.length() > 0 && !new String(last, Charset.defaultCharset()).startsWith(" [Custom]", 12)) {
				Files.write(new File(summary.getPath() + ".record").toPath(), last);
				output.setLength(start);
			}
			output.seek(output.length());
			output.write(text.toString().getBytes(Charset.defaultCharset()));
		}
	}

	private static byte[] read(RandomAccessFile file, long position, int length) throws IOException {
		byte[] bytes = new byte[length];
		file.seek(position);
		file.readFully(bytes);
		return bytes;
	}
}
