// Plain stand-in for the miteRix ad server that the bundled SDK com.miteRix.ads (MiteRixAdView)
// asks for its banner. It is not the real server: it listens on loopback and serves one banner
// slot with a solid-colour PNG that it makes itself. Replies are '|'-terminated fields, as
// MiteRixAdView parses them, sent with a Content-Length.
//
// The SDK takes its server URL from line index 24 of src/main/assets/strings.txt
// (http://127.0.0.1:<port>/miterix/ClientStart); that setting is where this stand-in listens. The
// path pieces are strings.txt lines 0 (strings), 36 (offerings), 25 (inventory and image) and 39
// (click).
//
// Run: java stubs/standin/AdServerStandIn.java [port]   (default: the port in strings.txt)
// In-process (tests): HttpServer server = AdServerStandIn.start(AdServerStandIn.configuredPort());
//                     ... server.stop(0);
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AdServerStandIn {
	/** The SDK's settings asset, whose line 24 is the ad-server URL. */
	public static final String STRINGS_ASSET = "src/main/assets/strings.txt";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
		start(port);
		System.out.println("miteRix ad server stand-in on http://127.0.0.1:" + port + "/miterix/ClientStart");
	}

	/** The port of the ad-server URL in strings.txt (30300 if the file can't be read). */
	public static int configuredPort() {
		try {
			return new URL(Files.readAllLines(Paths.get(STRINGS_ASSET)).get(24).trim()).getPort();
		} catch (Exception e) {
			return 30300;
		}
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", AdServerStandIn::answer);
		server.start();
		return server;
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = "&" + exchange.getRequestURI().getRawQuery();
		String host = exchange.getRequestHeaders().getFirst("Host");
		System.out.println("ad request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.endsWith("/ClientStart")) {
			// session, client id, -, strings language, strings version, done (0: send the
			// profile; the profile request, with ni=, gets 1), -, -
			body = fields("1", "1", "0", "en", "1", query.contains("&ni=") ? "1" : "0", "0", "0");
		} else if (path.endsWith("/Strings")) {
			body = strings(host);
		} else if (path.endsWith("/Offerings")) {
			// campaign, offering, 4 unused, 1 slot: banner (8) that opens its click URL (6),
			// then 1 inventory: id 1
			body = fields("1", "0", "0", "0", "0", "0", "1", "8", "6", "http://" + host + "/miterix/Click", "1", "1");
		} else if (path.endsWith("/Image") && query.contains("&in=")) {
			body = fields("1", "0"); // inventory: id, no items
		} else if (path.endsWith("/Image")) {
			body = png(300, 40, 0x3366cc);
			type = "image/png";
		} else if (path.contains("/Click")) {
			body = fields("1");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] fields(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			sb.append(value).append('|');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The 46 settings lines, as in strings.txt, with the URL of this server as the client knows it. */
	static byte[] strings(String host) {
		String[] lines = new String[46];
		java.util.Arrays.fill(lines, "");
		lines[0] = "Strings";
		lines[24] = "http://" + host + "/miterix/ClientStart";
		lines[25] = "Image";
		lines[36] = "Offerings";
		lines[39] = "Click";
		return (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A solid-colour RGB PNG: signature, IHDR, one zlib IDAT of unfiltered rows, IEND. */
	public static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			rows.write(0);
			for (int x = 0; x < width; x++) {
				rows.write(rgb >> 16);
				rows.write(rgb >> 8);
				rows.write(rgb);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			rows.writeTo(z);
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", header.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
