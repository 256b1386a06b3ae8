/*
 * Stands in for the app's back office server: serves module configs with cache validators and
 * takes registrations, on 127.0.0.1 only. Each path prefix has its own small handler; add endpoints beside them.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub back office: an HTTP server on 127.0.0.1 serving files from a data directory.
 */
public class BackOfficeServer {

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final File mDataDir;
	private final Map<Integer, AtomicInteger> mStatusCounts = new ConcurrentHashMap<>();
	/** The registrations taken, by GUID: the JSON last posted for each. */
	private final Map<String, String> mRegistrations = new ConcurrentHashMap<>();

	private BackOfficeServer(int port, File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backoffice");
			thread.setDaemon(true);
			return thread;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/modules/", new ModulesHandler());
		mServer.createContext("/registrations", new RegistrationsHandler());
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 = any free port) serving the files under dataDir.
	 */
	public static BackOfficeServer start(int port, File dataDir) throws IOException {
		BackOfficeServer server = new BackOfficeServer(port, dataDir);
		server.mServer.start();
		return server;
	}

	/**
	 * The port the server listens on.
	 */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * How many responses with this status the server has sent.
	 */
	public int getResponseCount(int status) {
		AtomicInteger count = mStatusCounts.get(status);
		return count == null ? 0 : count.get();
	}

	/**
	 * Stops serving and frees the port.
	 */
	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/**
	 * Runs the server until the process ends: port from the first argument or the system
	 * property backoffice.port (default 8089), data directory from the second argument or
	 * backoffice.data (default stubs/backoffice/data).
	 */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backoffice.port", "8089"));
		File dataDir = new File(args.length > 1 ? args[1] : System.getProperty("backoffice.data", "stubs/backoffice/data"));
		BackOfficeServer server = start(port, dataDir);
		System.out.println("Back office stub on http://127.0.0.1:" + server.getPort() + "/ serving " + dataDir.getAbsolutePath());
		Thread.currentThread().join();
	}

	private void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		// counted first: the client may look at the counts as soon as it has the answer
		mStatusCounts.computeIfAbsent(status, key -> new AtomicInteger()).incrementAndGet();
		// -1: no body (a 304 must have none)
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET /modules/&lt;file&gt;: the module config file from &lt;dataDir&gt;/modules, with an ETag
	 * and Last-Modified; 304 to a matching If-None-Match or, when none is sent, to an
	 * If-Modified-Since not older than the file.
	 */
	private class ModulesHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "GET");
				sendText(exchange, 405, "method not allowed");
				return;
			}
			String name = exchange.getRequestURI().getPath().substring("/modules/".length());
			File modulesDir = new File(mDataDir, "modules");
			File file = new File(modulesDir, name);
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
				sendText(exchange, 404, "no module config " + name);
				return;
			}
			byte[] content = Files.readAllBytes(file.toPath());
			String etag = "\"" + sha256Hex(content) + "\"";
			long modifiedSeconds = file.lastModified() / 1000;
			exchange.getResponseHeaders().set("ETag", etag);
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
					ZonedDateTime.ofInstant(Instant.ofEpochSecond(modifiedSeconds), ZoneOffset.UTC)));
			if (isNotModified(exchange, etag, modifiedSeconds)) {
				send(exchange, 304, null, null);
			} else {
				send(exchange, 200, "application/json; charset=utf-8", content);
			}
		}
	}

	/**
	 * POST /registrations: a registration as a JSON object with a "guid"; an empty guid gets a new
	 * GUID, any other is updated. Answers {"MESSAGE", "STATUS", "GUID"}.
	 */
	private class RegistrationsHandler implements HttpHandler {
		private final Pattern mGuidPattern = Pattern.compile("\"guid\"\\s*:\\s*\"([^\"]*)\"");

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "POST");
				sendText(exchange, 405, "method not allowed");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher matcher = mGuidPattern.matcher(body);
			if (!body.trim().startsWith("{") || !matcher.find()) {
				send(exchange, 400, "application/json", "{\"MESSAGE\":\"The registration has no guid.\",\"STATUS\":\"Failure\"}"
						.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String guid = matcher.group(1);
			boolean isNew = guid.isEmpty();
			if (isNew) {
				guid = UUID.randomUUID().toString();
			}
			mRegistrations.put(guid, body);
			String message = isNew ? "Thank you for registering." : "Your registration was updated.";
			send(exchange, 200, "application/json; charset=utf-8", ("{\"MESSAGE\":\"" + message
					+ "\",\"STATUS\":\"Success\",\"GUID\":\"" + guid + "\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The JSON last posted for the registration, or null.
	 */
	public String getRegistration(String guid) {
		return mRegistrations.get(guid);
	}

	/**
	 * If-None-Match decides when it is sent (RFC 9110); else If-Modified-Since does.
	 */
	private static boolean isNotModified(HttpExchange exchange, String etag, long modifiedSeconds) {
		String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
		if (ifNoneMatch != null) {
			for (String tag : ifNoneMatch.split(",")) {
				String trimmed = tag.trim();
				if (trimmed.equals("*") || trimmed.replaceFirst("^W/", "").equals(etag)) {
					return true;
				}
			}
			return false;
		}
		String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (ifModifiedSince != null) {
			try {
				long sinceSeconds = ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
				return sinceSeconds >= modifiedSeconds;
			} catch (DateTimeParseException e) {
				return false;
			}
		}
		return false;
	}

	private static String sha256Hex(byte[] content) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
