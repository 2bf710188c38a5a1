/*
 * Drives the launcher against TestServer, which answers each request path from the files map that
 * each test fills. Every test starts a server and closes its socket afterwards, so port 443 is
 * free for the next one. The first test installs and starts Cindy through main, then updates with
 * an empty map and reads the launcher's frame. The second calls the download and unpack steps
 * directly with a zip whose entry points outside the target folder.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tests run in Cindy's working directory of the installed layout (pom.xml), where the launcher
 * installs into ./Cindy.
 */
class UpdateWindowTest {
	/**
	 * Maps request paths, query included, to bodies; a path with no entry gets a 404.
	 */
	private final Map files = new HashMap();
	private ServerSocket socket;

	@TempDir
	Path dir;

	@BeforeEach
	void startServer() throws Exception {
		this.socket = TestServer.https(path -> (byte[]) this.files.get(path));
		this.files.put("/downloads/CindyVersion-Linux.txt", "2.0\n".getBytes());
	}

	@AfterEach
	void stopServer() throws IOException {
		this.socket.close();
	}

	private static String launcherWindow() throws Exception {
		// Waiting for an empty task lets window work already queued finish before the windows are
		// scanned.
		EventQueue.invokeAndWait(() -> {});
		for (Window window : Window.getWindows()) {
			if (window.isVisible() && window instanceof JFrame frame && frame.getContentPane().getComponent(0) instanceof UpdateWindow) {
				String texts = TestWindows.texts(frame);
				// A disposed frame is no longer visible, so the next call cannot return it again.
				frame.dispose();
				return texts;
			}
		}
		return null;
	}

	@Test
	void launcherInstallsTheServersVersionAndStartsCindyOrShowsTheFailure() throws Exception {
		// Deleting earlier results means the asserted files can only come from this run.
		for (String installed : new String[] {"Cindy/binaries/bin/java", "Cindy/binaries/bin/started", "CindyVersion-Linux.txt"}) {
			new File(installed).delete();
		}
		this.files.put("/downloads/Cindy-Linux.zip", TestServer.zip("Cindy/binaries/bin/java", "#!/bin/sh\necho \"$@\" > started\n", "Cindy/binaries/lib/modules", ""));
		UpdateWindow.main(new String[0]);
		assertEquals("2.0", Files.readString(Path.of("CindyVersion-Linux.txt")));
		assertEquals("-m Cindy/main.Main\n", Files.readString(Path.of("Cindy/binaries/bin/started")));
		// The stand-in Cindy ends at once, which the launcher reports.
		assertTrue(launcherWindow().startsWith("Could not start Cindy\n"));

		// With the map empty, the version request gets a 404, which the launcher shows as the
		// update failure.
		this.files.clear();
		UpdateWindow.main(new String[] {"--update"});
		String texts = launcherWindow();
		assertTrue(texts.startsWith("Update failed\nChecking for updates: IOException - The update server returned HTTP 404"), texts);
		assertTrue(texts.endsWith("\nStart Cindy\n"), texts);
	}

	@Test
	void refusesAnEntryOutsideTheFolder() throws Exception {
		this.files.put("/downloads/evil.zip", TestServer.zip("../evil", ""));
		File target = this.dir.resolve("install").toFile();
		target.mkdir();
		File version = new File(target, "version.txt");
		// The last assertion expects no version file once updateCindy refuses the zip.
		UpdateWindow.downloadIfChanged("https://downloads.example/downloads/CindyVersion-Linux.txt", version, false);
		assertFalse(UpdateWindow.updateCindy(version, "https://downloads.example/downloads/evil.zip", target.getPath()));
		assertFalse(this.dir.resolve("evil").toFile().exists());
		assertFalse(version.exists());
	}
}
