// Plain stand-in for the messaging gateway (the server that net/SocketSender and net/HttpRequester
// talk to). The app's parameter and command names are hidden, so it can't tell requests apart: it
// prints each request and answers every one with the same reply (default r=20; the connection
// test wants r=21). It listens on loopback only:
//   - TCP 30100 (SocketSender): one '\n'-terminated line in, the reply and '\n' out;
//   - HTTP POST /b.php (HttpRequester, preference "uh" true) on the given port: the reply as the
//     whole body, no newline.
// The app is pointed at it by a setting: preference "dd" = 127.0.0.1 (socket) or
// 127.0.0.1:<httpPort> (HTTP). The push channel (ContinueConnectionService, port 30200) is served
// by PushStandIn.
//
// Run: java stubs/standin/GatewayStandIn.java [reply] [httpPort]   (defaults: r=20 30180)
// In-process (tests): GatewayStandIn gw = GatewayStandIn.start("r=21", 30180); ... gw.stop();
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GatewayStandIn {
	public static final int SOCKET_PORT = 30100;

	/** The answer to every request; tests may change it. */
	public volatile String reply;
	/** Every request received, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private ServerSocket socket;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		String reply = args.length > 0 ? args[0] : "r=20";
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 30180;
		start(reply, httpPort);
		System.out.println("gateway stand-in on 127.0.0.1:" + SOCKET_PORT + " and http://127.0.0.1:" + httpPort
				+ "/b.php, answering " + reply);
	}

	public static GatewayStandIn start(String reply, int httpPort) throws IOException {
		GatewayStandIn gw = new GatewayStandIn();
		gw.reply = reply;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		gw.socket = new ServerSocket(SOCKET_PORT, 50, loopback);
		Thread accept = new Thread(gw::acceptLines, "gateway stand-in");
		accept.setDaemon(true);
		accept.start();
		gw.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		gw.http.createContext("/b.php", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = gw.received("http", request).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		gw.http.start();
		return gw;
	}

	public void stop() throws IOException {
		http.stop(0);
		socket.close();
	}

	/** One line in, one line out, per connection. */
	private void acceptLines() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				String line = in.readLine();
				if (line != null) {
					client.getOutputStream().write((received("socket", line) + "\n").getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				// client gone or server stopped
			}
		}
	}

	/** Prints and records the request, and gives the reply to send. */
	private String received(String transport, String request) {
		System.out.println("gateway " + transport + " request: " + request);
		requests.add(request);
		return reply;
	}
}
