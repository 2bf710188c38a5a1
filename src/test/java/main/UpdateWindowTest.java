package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateWindowTest {
	private final Map files = new HashMap();
	private ServerSocket socket;
	private String url;

	@TempDir
	Path dir;

	@BeforeEach
	void startServer() throws IOException {
		this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new TestServer(this.socket, path -> (byte[]) this.files.get(path));
		this.url = "http://" + this.socket.getInetAddress().getHostAddress() + ":" + this.socket.getLocalPort();
		this.files.put("/version.txt", "2.0\n".getBytes());
	}

	@AfterEach
	void stopServer() throws IOException {
		this.socket.close();
		new File("temp.zip").delete();
	}

	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream output = new ZipOutputStream(bytes)) {
			for (String name : names) {
				output.putNextEntry(new ZipEntry(name));
				output.write(name.getBytes());
			}
		}
		return bytes.toByteArray();
	}

	@Test
	void installsTheServersVersion() throws IOException {
		this.files.put("/Cindy.zip", zip("Cindy/binaries/bin/java", "Cindy/binaries/lib/modules"));
		File version = this.dir.resolve("version.txt").toFile();
		assertTrue(UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false));
		assertTrue(UpdateWindow.updateCindy(version, this.url + "/Cindy.zip", this.dir.toString()));
		assertTrue(this.dir.resolve("Cindy/binaries/bin/java").toFile().canExecute());
		assertEquals("Cindy/binaries/lib/modules", Files.readString(this.dir.resolve("Cindy/binaries/lib/modules")));
		assertEquals("2.0", Files.readString(version.toPath()));
	}

	@Test
	void refusesAnEntryOutsideTheFolder() throws IOException {
		this.files.put("/evil.zip", zip("../evil"));
		File target = this.dir.resolve("install").toFile();
		target.mkdir();
		File version = new File(target, "version.txt");
		UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false);
		assertFalse(UpdateWindow.updateCindy(version, this.url + "/evil.zip", target.getPath()));
		assertFalse(this.dir.resolve("evil").toFile().exists());
		assertFalse(version.exists());
	}

	@Test
	void needsUpdateComparesTheVersions() throws IOException {
		File version = this.dir.resolve("version.txt").toFile();
		assertTrue(UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false));
		Files.writeString(version.toPath(), "2.0");
		assertFalse(UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false));
		Files.writeString(version.toPath(), "1.0");
		assertTrue(UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false));
		this.files.remove("/version.txt");
		assertFalse(UpdateWindow.downloadIfChanged(this.url + "/version.txt", version, false));
	}
}
