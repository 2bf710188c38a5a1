package main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small HTTPS server on port 443 of this machine, where surefire's jdk.net.hosts.file maps
 * downloads.example and reports.example: each GET is answered with the body that the handler
 * gives for its path and query, or 404 when it gives null. Closing the socket stops it.
 */
public final class TestServer extends Thread {
	private static SSLContext context;
	private final ServerSocket socket;
	private final Function<String, byte[]> handler;

	private TestServer(ServerSocket socket, Function<String, byte[]> handler) {
		this.socket = socket;
		this.handler = handler;
		setDaemon(true);
		start();
	}

	/**
	 * Starts a server with a certificate for both names, which this JVM's connections trust.
	 */
	public static ServerSocket https(Function<String, byte[]> handler) throws Exception {
		if (context == null) {
			File store = new File(Files.createTempDirectory("tls").toFile(), "test.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storepass", "changeit", "-keyalg", "RSA", "-dname", "CN=downloads.example",
					"-ext", "san=dns:downloads.example,dns:reports.example").inheritIO().start();
			keytool.waitFor();
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance(store, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
			trustManagers.init(keys);
			context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		ServerSocket socket = context.getServerSocketFactory().createServerSocket(443);
		new TestServer(socket, handler);
		return socket;
	}

	/**
	 * A zip archive of the entries, given as name and text.
	 */
	public static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream output = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				output.putNextEntry(new ZipEntry(entries[i]));
				output.write(entries[i + 1].getBytes());
			}
		}
		return bytes.toByteArray();
	}

	@Override
	public void run() {
		while (!this.socket.isClosed()) {
			try (Socket client = this.socket.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
				String target = reader.readLine().split(" ")[1];
				while (!reader.readLine().isEmpty()) {
					// the request's headers
				}
				byte[] body = this.handler.apply(target);
				OutputStream output = client.getOutputStream();
				output.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
						+ (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes());
				if (body != null)
					output.write(body);
			}
			catch (IOException e) {
				// a closed socket ends the loop
			}
		}
	}
}
