/*
 * Captures a regular file's path, basic attributes and up to 4096 leading and trailing bytes so
 * later checks can tell whether it is the same file, unchanged, or grown only by appending.
 * capture builds a snapshot only when the file ends on a newline and its attributes hold still
 * during the reads; the comparison methods re-read the disk and return false on an I/O error
 * instead of throwing.
 */
package main;

import java.io.File;

// Identity, attributes and first/last bytes of a file, used to detect whether it changed.
final class FileSnapshot {
	private java.nio.file.Path path;
	final java.nio.file.attribute.BasicFileAttributes attributes;
	private byte[] headBytes;
	private byte[] tailBytes;

	private FileSnapshot(java.nio.file.Path path, java.nio.file.attribute.BasicFileAttributes attributes, byte[] headBytes, byte[] tailBytes) {
		this.path = path;
		this.attributes = attributes;
		this.headBytes = headBytes;
		this.tailBytes = tailBytes;
	}

	static FileSnapshot capture(File file) {
		try {
			java.nio.file.Path path = file.toPath().toAbsolutePath().normalize();
			if (!java.nio.file.Files.isRegularFile(path)) {
				return null;
			}
			java.nio.file.attribute.BasicFileAttributes attributes = java.nio.file.Files.readAttributes(path, java.nio.file.attribute.BasicFileAttributes.class);
			// Without a file key or a positive creation time the file's identity cannot be
			// compared, so no snapshot is taken.
			if (attributes.fileKey() == null && attributes.creationTime().toMillis() <= 0L) {
				return null;
			}
			// Example: a 10,000-byte file keeps bytes 0-4095 and 5904-9999; a 1,000-byte file
			// keeps the whole file twice; an empty file keeps two empty arrays.
			int bytesToInspect = (int) Math.min(4096L, attributes.size());
			byte[] head = readRange(path, 0L, bytesToInspect);
			byte[] tail = readRange(path, attributes.size() - bytesToInspect, bytesToInspect);
			// A missing final newline means a line may still be half written, so the file is not
			// snapshotted.
			if (head == null || tail == null || (bytesToInspect > 0 && tail[bytesToInspect - 1] != '\n')) {
				return null;
			}
			FileSnapshot snapshot = new FileSnapshot(path, attributes, head, tail);
			// Re-reading the attributes rejects the snapshot if the file changed while its bytes
			// were read.
			return snapshot.sameAttributes(java.nio.file.Files.readAttributes(path, java.nio.file.attribute.BasicFileAttributes.class)) ? snapshot : null;
		} catch (java.io.IOException ex) {
			return null;
		}
	}

	/**
	 * True when this newer snapshot is the same file grown larger and the older snapshot's head
	 * and tail still sit at their old offsets in it.
	 */
	final boolean isPrefixOf(FileSnapshot previous) {
		try {
			return sameIdentity(previous) && attributes.size() > previous.attributes.size() && previous.contentMatches(path);
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	/**
	 * Checks an exact append: sizes differ by appendedBytes.length, the target's old head and tail
	 * are intact, and the bytes after its old end equal appendedBytes.
	 */
	final boolean isExtendedBy(FileSnapshot target, byte[] appendedBytes) {
		try {
			return sameIdentity(target)
					&& attributes.size() == target.attributes.size() + appendedBytes.length
					&& target.contentMatches(path)
					&& java.util.Arrays.equals(appendedBytes, readRange(path, target.attributes.size(), appendedBytes.length));
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	final boolean matchesFile(File file) {
		try {
			java.nio.file.Path filePath = file.toPath().toAbsolutePath().normalize();
			if (!path.equals(filePath) || !java.nio.file.Files.isRegularFile(filePath)) {
				return false;
			}
			java.nio.file.attribute.BasicFileAttributes currentAttributes = java.nio.file.Files.readAttributes(filePath, java.nio.file.attribute.BasicFileAttributes.class);
			// Attributes are compared before and after the content read so a write racing the read
			// is caught.
			return sameAttributes(currentAttributes)
					&& contentMatches(filePath)
					&& sameAttributes(java.nio.file.Files.readAttributes(filePath, java.nio.file.attribute.BasicFileAttributes.class));
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	final boolean sameAs(FileSnapshot snapshot) {
		return sameIdentity(snapshot)
				&& sameAttributes(snapshot.attributes)
				&& java.util.Arrays.equals(headBytes, snapshot.headBytes)
				&& java.util.Arrays.equals(tailBytes, snapshot.tailBytes);
	}

	private boolean sameIdentity(FileSnapshot snapshot) {
		return path.equals(snapshot.path)
				&& java.util.Objects.equals(attributes.fileKey(), snapshot.attributes.fileKey())
				&& attributes.creationTime().equals(snapshot.attributes.creationTime());
	}

	private boolean sameAttributes(java.nio.file.attribute.BasicFileAttributes current) {
		return java.util.Objects.equals(attributes.fileKey(), current.fileKey())
				&& attributes.creationTime().equals(current.creationTime())
				&& attributes.size() == current.size()
				&& attributes.lastModifiedTime().equals(current.lastModifiedTime());
	}

	private boolean contentMatches(java.nio.file.Path filePath) throws java.io.IOException {
		return java.util.Arrays.equals(headBytes, readRange(filePath, 0L, headBytes.length))
				&& java.util.Arrays.equals(tailBytes, readRange(filePath, attributes.size() - tailBytes.length, tailBytes.length));
	}

	/**
	 * Returns null if the file ends before length bytes are read, for example when it shrank since
	 * its size was taken.
	 */
	private static byte[] readRange(java.nio.file.Path path, long position, int length) throws java.io.IOException {
		java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(length);
		try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(path, java.nio.file.StandardOpenOption.READ)) {
			channel.position(position);
			while (buffer.hasRemaining()) {
				if (channel.read(buffer) < 0) {
					return null;
				}
			}
		}
		return buffer.array();
	}
}
