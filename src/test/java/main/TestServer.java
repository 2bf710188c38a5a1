package main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Function;

/**
 * A small HTTP(S) server on a socket of this machine: each GET is answered with the body that the
 * handler gives for its path and query, or 404 when it gives null. Closing the socket stops it.
 */
final class TestServer extends Thread {
	private final ServerSocket socket;
	private final Function<String, byte[]> handler;

	TestServer(ServerSocket socket, Function<String, byte[]> handler) {
		this.socket = socket;
		this.handler = handler;
		setDaemon(true);
		start();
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
