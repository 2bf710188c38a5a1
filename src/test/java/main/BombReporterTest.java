package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report service runs on port 443 of this machine; surefire's jdk.net.hosts.file maps
 * reports.example there, and the test's certificate is trusted for it.
 */
class BombReporterTest {
	@Test
	void reportsEachBombAndTricksterOnce(@TempDir Path dir) throws Exception {
		File store = dir.resolve("test.p12").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", store.getPath(), "-storepass", "changeit", "-keyalg", "RSA",
				"-dname", "CN=reports.example", "-ext", "san=dns:reports.example").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance(store, password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		trustManagers.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		List queries = new ArrayList();
		ServerSocket socket = context.getServerSocketFactory().createServerSocket(443);
		new TestServer(socket, target -> {
			queries.add(URI.create(target).getQuery());
			return new byte[0];
		});
		try {
			String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS"));
			List lines = List.of(now + " [System] Bomb Activated! A Mount Speed bomb was activated in Eastwood",
					now + " [System] This bomb was activated on 05/14/2024, 03:20:00 PM UTC",
					now + " [System] System Notice A trickster has been seen in Eastwood.");
			BombReporter.processChatLines(lines);
			BombReporter.processChatLines(lines);
			assertEquals(2, queries.size());
			assertEquals("bt=Mount Speed&ba=Eastwood&at=2024-05-14 15:20:00", queries.get(0));
			String notice = (String) queries.get(1);
			assertTrue(notice.endsWith("&zone=Eastwood"), notice);
			LocalDateTime time = LocalDateTime.parse(notice.substring(5, 24), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			assertTrue(Duration.between(time, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 10, notice);
		}
		finally {
			socket.close();
		}
	}
}
