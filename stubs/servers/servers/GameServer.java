/*
 * Stand-in for the game's own update and passport servers, on 127.0.0.1 only.
 * Update: serves the files below a root folder (stubs/servers/www holds mi/Version.xml and the
 * engine library that it names), with Content-Length. Passport: answers
 * /mgpassport/user!checkSession.action?...&sessionId=...&uid=... with checkResult code 0 and the
 * game's id for that platform uid, or a non-zero code when either is missing or empty.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
	public static final int DEFAULT_PORT = 18080;
	public static final File DEFAULT_ROOT = new File("stubs/servers/www");

	/** Platform uid to the game's id, as handed out. */
	public final Map<String, String> gameIds = new ConcurrentHashMap<String, String>();
	private final AtomicInteger nextGameId = new AtomicInteger(100001);
	private final HttpServer server;

	public GameServer(int port, File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serveFile(exchange, root));
		server.createContext("/mgpassport/user!checkSession.action", this::checkSession);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serveFile(HttpExchange exchange, File root) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void checkSession(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String sessionId = query.get("sessionId");
		String uid = query.get("uid");
		String result;
		if (sessionId == null || sessionId.isEmpty() || uid == null || uid.isEmpty()) {
			result = "{\"code\":1,\"uid\":\"\"}";
		} else {
			String gameId = gameIds.computeIfAbsent(uid, k -> String.valueOf(nextGameId.getAndIncrement()));
			result = "{\"code\":0,\"uid\":\"" + gameId + "\"}";
		}
		send(exchange, 200, ("{\"checkResult\":" + result + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
