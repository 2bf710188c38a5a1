package Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a report as an HTTPS GET request. A failure is printed, not thrown.
 */
public final class HttpSender {
	public static void send(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("https://" + address).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			System.out.println("Report " + address + ": HTTP " + connection.getResponseCode());
			try (InputStream input = connection.getInputStream()) {
				input.readAllBytes();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
