// Plain stand-in for the push server of the continuous connection: ContinueConnectionManagerService
// probes push.sms-gateway.example:30200 and ContinueConnectionService keeps a connection to it. The
// push server commands the app, so it is not rebuilt. It listens on loopback port 30200 only; on each
// connection it sends the lines given on its command line, in order, each '\n'-terminated, and prints
// each line that the app sends, until the app closes the connection.
// The host name in the code stays; a setting points it at this machine: the JVM's own hosts file,
// -Djdk.net.hosts.file=src/test/resources/hosts (127.0.0.1 push.sms-gateway.example), which the
// pom gives the tests.
//
// Run: java stubs/standin/PushStandIn.java [line...]   (e.g. a=B 'r=20&t=1767225600' a=D)
// In-process (tests): PushStandIn push = PushStandIn.start("a=B", "r=20&t=1767225600", "a=D"); ... push.stop();
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PushStandIn {
	public static final int PORT = 30200;

	/** Every line the app sent, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private String[] lines;
	private ServerSocket socket;

	public static void main(String[] args) throws IOException, InterruptedException {
		start(args);
		System.out.println("push stand-in on 127.0.0.1:" + PORT + ", sending " + Arrays.toString(args));
		Thread.currentThread().join(); // serves until the process is stopped
	}

	public static PushStandIn start(String... lines) throws IOException {
		PushStandIn push = new PushStandIn();
		push.lines = lines;
		push.socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(push::acceptConnections, "push stand-in");
		accept.setDaemon(true);
		accept.start();
		return push;
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void acceptConnections() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				Thread connection = new Thread(() -> serve(client), "push stand-in connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// server stopped
			}
		}
	}

	/** Sends the lines, then prints and records what the app sends. */
	private void serve(Socket client) {
		try (Socket connection = client) {
			OutputStream out = connection.getOutputStream();
			for (String line : lines) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				System.out.println("push stand-in received: " + line);
				received.add(line);
			}
		} catch (IOException e) {
			// the app closed the connection
		}
	}
}
