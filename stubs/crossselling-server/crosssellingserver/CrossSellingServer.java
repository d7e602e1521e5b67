/*
 * Stand-in for the cross-selling server (the tap.php service that AGCrossSelling2Utils.AGCS2_REMOTE_URL
 * names), which can't be had here. A small working replacement on com.sun.net.httpserver, bound to
 * 127.0.0.1, answering GET /tap/tap.php from the query it gets, as AGCrossSelling2 reads the answers:
 * - "success" is "true" for a ping that carries its type (p), app id (a) and SDK version (k), else "false";
 * - to a ping with an empty i: a new IDID (i, counted up), a device-model hash (dm) computed from the dm
 *   it got, and a device type (dt) computed from dp: 2 (tablet) from 7 inches, else 1 (phone);
 * - while a campaign (an in-app message as JSON) is set, that message under "iam" in its answers to
 *   initial, session and update pings.
 * It keeps every ping it got.
 */
package crosssellingserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossSellingServer {
	public static final String PATH = "/tap/tap.php";

	private final HttpServer server;
	private final List<Map<String, String>> pings = new ArrayList<>();
	private String campaign = null;
	private long lastIdid = 0;

	/** Starts on 127.0.0.1 at that port (0: a free one). */
	public CrossSellingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The in-app message, as JSON, sent under "iam" from now on; null for none. */
	public synchronized void setCampaign(String inAppMessageJson) {
		campaign = inAppMessageJson;
	}

	public synchronized List<Map<String, String>> pings() {
		return new ArrayList<>(pings);
	}

	/** Waits until it has got that many pings, and gives them all. */
	public synchronized List<Map<String, String>> awaitPings(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (pings.size() < count && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		if (pings.size() < count) {
			throw new AssertionError("expected " + count + " pings, got " + pings);
		}
		return new ArrayList<>(pings);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> ping = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body = answer(ping).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JsonObject answer(Map<String, String> ping) {
		pings.add(ping);
		notifyAll();

		JsonObject response = new JsonObject();
		boolean valid = !isEmpty(ping.get("p")) && !isEmpty(ping.get("a")) && !isEmpty(ping.get("k"));
		response.addProperty("success", valid ? "true" : "false");
		if (!valid) {
			return response;
		}
		if (ping.containsKey("i") && isEmpty(ping.get("i"))) {
			response.addProperty("i", ++lastIdid);
			response.addProperty("dm", Integer.toHexString(String.valueOf(ping.get("dm")).hashCode()));
			response.addProperty("dt", displayInches(ping.get("dp")) >= 7 ? 2 : 1);
		}
		if (campaign != null && Arrays.asList("pi", "ps", "pu").contains(ping.get("p"))) {
			response.add("iam", JsonParser.parseString(campaign));
		}
		return response;
	}

	private static int displayInches(String display) {
		try {
			return Integer.parseInt(display.substring(0, display.indexOf('.')));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return values;
	}
}
