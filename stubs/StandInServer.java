/*
 * Stand-in for the update server (downloads.example) and the report service (reports.example):
 * HTTPS on port 443 of this machine. /downloads/<file> serves <file> of the folder (404 when it is
 * missing); /trickster/api/map.php?... answers 200 and appends the decoded query to the report
 * file.
 * From the repository root, after `source stubs/env.sh` (it makes stubs/server.p12):
 *   java stubs/StandInServer.java <folder> <reportfile>
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	public static void main(String[] args) throws Exception {
		File folder = new File(args[0]);
		Path reports = Path.of(args[1]);
		char[] password = "changeit".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(KeyStore.getInstance(new File("stubs/server.p12"), password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/downloads/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			System.out.println("GET " + file);
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream output = exchange.getResponseBody()) {
					Files.copy(file.toPath(), output);
				}
			}
			else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.createContext("/trickster/api/map.php", exchange -> {
			String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			System.out.println("Report " + query);
			Files.writeString(reports, query + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Serving " + folder + " on port 443");
	}
}
