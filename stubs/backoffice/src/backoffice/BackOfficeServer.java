/*
 * Stands in for the app's back office server: serves module configs with cache validators and
 * takes registrations, on 127.0.0.1 only, and takes log uploads over https. Each path prefix has its own small handler.
 * REST collections (/rest/) and the login endpoints (/auth/, /oauth/) answer over http and https.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stub back office: an HTTP server on 127.0.0.1 serving files from a data directory.
 */
public class BackOfficeServer {

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final File mDataDir;
	private final Map<Integer, AtomicInteger> mStatusCounts = new ConcurrentHashMap<>();
	/** The https listener, on the port after the http one (any free port when that is 0). */
	private final HttpsServer mHttpsServer;
	private final List<LogUpload> mLogUploads = new CopyOnWriteArrayList<>();
	private final AtomicInteger mLogFailures = new AtomicInteger(Integer.getInteger("backoffice.failLogs", 0));
	private static SSLContext sSslContext;
	/** The registrations taken, by GUID: the JSON last posted for each. */
	private final Map<String, String> mRegistrations = new ConcurrentHashMap<>();
	/** The tokens issued by logins and OAuth grants. */
	private final Set<String> mTokens = ConcurrentHashMap.newKeySet();
	/** The OAuth codes not yet swapped, each with "&lt;client id&gt; &lt;redirect URI&gt;". */
	private final Map<String, String> mCodes = new ConcurrentHashMap<>();
	/** The REST collections, by name, read from &lt;dataDir&gt;/rest/&lt;name&gt;.json when first asked for. */
	private final Map<String, RestCollection> mCollections = new ConcurrentHashMap<>();
	private final AtomicInteger mRestFailures = new AtomicInteger(Integer.getInteger("backoffice.failRest", 0));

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
		mServer.createContext("/gallery/", new GalleryHandler());
		mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? 0 : port + 1), 0);
		mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		mHttpsServer.setExecutor(mExecutor);
		mHttpsServer.createContext("/log/", new LogHandler());
		mServer.createContext("/registrations", new RegistrationsHandler());
		mServer.createContext("/devices", new DevicesHandler());
		mServer.createContext("/cellforce/", new CellforceHandler());
		mServer.createContext("/auth/", new AuthHandler());
		mServer.createContext("/oauth/", new AuthHandler());
		mServer.createContext("/rest/", new RestHandler());
		mHttpsServer.createContext("/rest/", new RestHandler());
		mHttpsServer.createContext("/modules/", new ModulesHandler());
		mHttpsServer.createContext("/auth/", new AuthHandler());
		mHttpsServer.createContext("/oauth/", new AuthHandler());
	}

	/**
	 * Starts a server on 127.0.0.1:port (0 = any free port) serving the files under dataDir.
	 */
	public static BackOfficeServer start(int port, File dataDir) throws IOException {
		BackOfficeServer server = new BackOfficeServer(port, dataDir);
		server.mServer.start();
		server.mHttpsServer.start();
		return server;
	}

	/**
	 * The port the server listens on.
	 */
	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * The port of the https listener.
	 */
	public int getHttpsPort() {
		return mHttpsServer.getAddress().getPort();
	}

	/**
	 * The log uploads received so far, oldest first.
	 */
	public List<LogUpload> getLogUploads() {
		return mLogUploads;
	}

	/**
	 * Makes the next count log uploads answer 500 (the system property backoffice.failLogs sets
	 * it at start).
	 */
	public void failLogUploads(int count) {
		mLogFailures.set(count);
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
		mHttpsServer.stop(0);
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
		System.out.println("Back office stub on http://127.0.0.1:" + server.getPort() + "/ and https://127.0.0.1:"
				+ server.getHttpsPort() + "/ serving " + dataDir.getAbsolutePath());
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
	 * GET /modules/&lt;file&gt;: the module config, feed or picture file from &lt;dataDir&gt;/modules, with an ETag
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
				send(exchange, 200, name.endsWith(".xml") ? "application/atom+xml; charset=utf-8"
						: name.endsWith(".png") ? "image/png" : "application/json; charset=utf-8", content);
			}
		}
	}

	/**
	 * One log file received: the app id and instance from its path, its token and its text.
	 */
	public static class LogUpload {
		public final String appId;
		public final String instance;
		public final String token;
		public final String text;

		LogUpload(String appId, String instance, String token, String text) {
			this.appId = appId;
			this.instance = instance;
			this.token = token;
			this.text = text;
		}
	}

	/**
	 * PUT /log/&lt;appId&gt;/&lt;instance&gt;/ (https) with a "token" header: keeps the text in
	 * memory and answers 201; 401 without a token, 500 while told to fail.
	 */
	private class LogHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (!"PUT".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "PUT");
				sendText(exchange, 405, "method not allowed");
			} else if (parts.length != 4 || parts[2].isEmpty() || parts[3].isEmpty()) {
				sendText(exchange, 404, "not a log path: /log/<appId>/<instance>/");
			} else if (exchange.getRequestHeaders().getFirst("token") == null
					|| exchange.getRequestHeaders().getFirst("token").isEmpty()) {
				sendText(exchange, 401, "no token");
			} else if (mLogFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				sendText(exchange, 500, "log store failed");
			} else {
				String text = new String(body, StandardCharsets.UTF_8);
				mLogUploads.add(new LogUpload(parts[2], parts[3], exchange.getRequestHeaders().getFirst("token"), text));
				System.out.println("back office: log upload " + mLogUploads.size() + " for " + parts[2] + "/" + parts[3]
						+ ", " + text.split("\n").length + " lines");
				sendText(exchange, 201, "stored");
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
	 * The key and certificate for 127.0.0.1, made once per JVM with the JDK's keytool. The
	 * certificate is written to the trust store the JVM setting javax.net.ssl.trustStore names
	 * (password javax.net.ssl.trustStorePassword), so clients in this JVM trust it; the JVM reads
	 * that file once, so later servers reuse the same key.
	 */
	private static synchronized SSLContext sslContext() throws IOException {
		if (sSslContext == null) {
			char[] password = "backoffice".toCharArray();
			File keyFile = File.createTempFile("backoffice", ".p12");
			keyFile.delete();
			try {
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-alias", "backoffice", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
						"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
						"-keystore", keyFile.getPath(), "-storepass", "backoffice", "-keypass", "backoffice")
						.redirectErrorStream(true).start();
				String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed: " + output);
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keyFile)) {
					keys.load(in, password);
				}
				String trustStore = System.getProperty("javax.net.ssl.trustStore");
				if (trustStore != null) {
					KeyStore trust = KeyStore.getInstance("PKCS12");
					trust.load(null, null);
					trust.setCertificateEntry("backoffice", keys.getCertificate("backoffice"));
					try (OutputStream out = new FileOutputStream(trustStore)) {
						trust.store(out, System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray());
					}
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, password);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers.getKeyManagers(), null, null);
				sSslContext = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			} finally {
				keyFile.delete();
			}
		}
		return sSslContext;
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

	private final List<String> mDevices = new ArrayList<>();
	private final Map<String, Map<String, String>> mCellforceDevices = new ConcurrentHashMap<>();
	private final List<String> mCellforcePosts = new ArrayList<>();
	private final AtomicInteger mCellforceFailures = new AtomicInteger();

	/**
	 * The JSON bodies of the device registrations received, oldest first.
	 */
	public synchronized List<String> getDevices() {
		return new ArrayList<>(mDevices);
	}

	/**
	 * The Cellforce posts received, oldest first, each as "register add", "targets", ...
	 */
	public synchronized List<String> getCellforcePosts() {
		return new ArrayList<>(mCellforcePosts);
	}

	/**
	 * Makes the next count Cellforce posts fail with 503.
	 */
	public void failNextCellforcePosts(int count) {
		mCellforceFailures.set(count);
	}

	/**
	 * POST /devices: stores the device registration (JSON) and answers its number.
	 */
	private class DevicesHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			if (!"POST".equals(exchange.getRequestMethod())) {
				sendText(exchange, 405, "method not allowed");
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int id;
			synchronized (BackOfficeServer.this) {
				mDevices.add(body);
				id = mDevices.size();
			}
			System.out.println("backoffice: device registration " + id + ": " + body);
			send(exchange, 201, "application/json; charset=utf-8", ("{\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * POST /cellforce/register (form params applicationid, deviceid, pushtoken, action add, update
	 * or remove) and POST /cellforce/targets (applicationid): checks the apikey header against
	 * &lt;dataDir&gt;/cellforce/api_key, keeps the registered devices and answers the target lists
	 * of &lt;dataDir&gt;/cellforce/targets.json. POST /cellforce/fail (count) fails the next posts.
	 */
	private class CellforceHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring("/cellforce/".length());
			Map<String, String> params = formParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!"POST".equals(exchange.getRequestMethod())) {
				sendText(exchange, 405, "method not allowed");
				return;
			}
			if (name.equals("fail")) {
				failNextCellforcePosts(Integer.parseInt(params.getOrDefault("count", "1")));
				sendText(exchange, 200, "failing the next " + mCellforceFailures.get() + " posts");
				return;
			}
			String post = name + (params.containsKey("action") ? " " + params.get("action") : "");
			synchronized (BackOfficeServer.this) {
				mCellforcePosts.add(post);
			}
			File keyFile = new File(mDataDir, "cellforce/api_key");
			String apiKey = exchange.getRequestHeaders().getFirst("apikey");
			String result;
			int status = 200;
			if (mCellforceFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				status = 503;
				result = "{\"status\":\"failure\",\"errcode\":\"503\",\"details\":\"unavailable\"}";
			} else if (apiKey == null || !keyFile.isFile() || !apiKey.equals(Files.readString(keyFile.toPath()).trim())) {
				status = 401;
				result = failure("401", "invalid api key");
			} else if (name.equals("register")) {
				result = register(params);
			} else if (name.equals("targets") && params.containsKey("applicationid")) {
				result = "{\"status\":\"success\",\"errcode\":\"0\",\"details\":\"\",\"targets\":"
						+ Files.readString(new File(mDataDir, "cellforce/targets.json").toPath()) + "}";
			} else {
				status = 404;
				result = failure("404", "unknown post " + name);
			}
			System.out.println("backoffice: cellforce " + post + " -> " + status + " " + result.replaceAll("\\s+", " "));
			send(exchange, status, "application/json; charset=utf-8", result.getBytes(StandardCharsets.UTF_8));
		}

		private String register(Map<String, String> params) {
			String deviceId = params.get("deviceid");
			String action = params.getOrDefault("action", "");
			if (deviceId == null || params.get("applicationid") == null) {
				return failure("400", "applicationid and deviceid are needed");
			}
			if (action.equals("remove")) {
				return mCellforceDevices.remove(deviceId) != null ? success(action) : failure("404", "unknown device");
			}
			if (params.get("pushtoken") == null || !(action.equals("add") || action.equals("update"))) {
				return failure("400", "pushtoken and action add or update are needed");
			}
			if (action.equals("update") && !mCellforceDevices.containsKey(deviceId)) {
				return failure("404", "unknown device");
			}
			mCellforceDevices.put(deviceId, params);
			return success(action);
		}

		private String success(String details) {
			return "{\"status\":\"success\",\"errcode\":\"0\",\"details\":\"" + details + "\"}";
		}

		private String failure(String errCode, String details) {
			return "{\"status\":\"failure\",\"errcode\":\"" + errCode + "\",\"details\":\"" + details + "\"}";
		}
	}

	private static Map<String, String> formParams(String body) {
		Map<String, String> params = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (!nameValue[0].isEmpty()) {
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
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

	/**
	 * Logins, over http and https, for the users and OAuth clients of &lt;dataDir&gt;/auth.properties
	 * ("user.&lt;name&gt;=&lt;password&gt;", "client.&lt;id&gt;=&lt;secret&gt; &lt;redirect URI&gt;"):
	 * <ul>
	 * <li>POST /auth/login (form or query UserName, password): 200 {"status":"success","token"}
	 * with a new token, else 200 {"status":"failure","message"};</li>
	 * <li>GET /oauth/authorize (response_type, client_id, redirect_uri, state): the user is taken
	 * as consenting; 302 to the redirect URI with #access_token= (response_type token) or ?code=
	 * (code), or with ?error=unsupported_response_type; 400 for an unknown client or another
	 * redirect URI;</li>
	 * <li>POST or GET /oauth/token (client_id, client_secret, code, redirect_uri): the code, once,
	 * for 200 {"access_token","token_type","expires_in","refresh_token"}, else 400 invalid_grant.</li>
	 * </ul>
	 */
	private class AuthHandler implements HttpHandler {
		private static final String REDIRECT_SEPARATOR = " ";

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = readParams(exchange);
			Properties accounts = new Properties();
			File file = new File(mDataDir, "auth.properties");
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					accounts.load(in);
				}
			}
			if (path.equals("/auth/login") && "POST".equals(exchange.getRequestMethod())) {
				String password = accounts.getProperty("user." + params.get("UserName"));
				if (password != null && password.equals(params.get("password"))) {
					sendJson(exchange, 200, "{\"status\":\"success\",\"token\":\"" + issueToken() + "\"}");
				} else {
					// 200 too: a client sending a fixed-length body cannot read a 401's answer
					sendJson(exchange, 200, "{\"status\":\"failure\",\"message\":\"Wrong user name or password.\"}");
				}
			} else if (path.equals("/oauth/authorize")) {
				String[] client = accounts.getProperty("client." + params.get("client_id"), "").split(REDIRECT_SEPARATOR, 2);
				String redirect = params.get("redirect_uri");
				if (client.length < 2 || !client[1].equals(redirect)) {
					sendText(exchange, 400, "unknown client or redirect URI");
					return;
				}
				String state = params.containsKey("state") ? "&state=" + encode(params.get("state")) : "";
				String responseType = params.get("response_type");
				String location;
				if ("token".equals(responseType)) {
					location = redirect + "#access_token=" + issueToken() + "&token_type=bearer&expires_in=3600" + state;
				} else if ("code".equals(responseType)) {
					String code = UUID.randomUUID().toString();
					mCodes.put(code, params.get("client_id") + REDIRECT_SEPARATOR + redirect);
					location = redirect + "?code=" + code + state;
				} else {
					location = redirect + "?error=unsupported_response_type" + state;
				}
				exchange.getResponseHeaders().set("Location", location);
				send(exchange, 302, null, null);
			} else if (path.equals("/oauth/token")) {
				String clientId = params.get("client_id");
				String[] client = accounts.getProperty("client." + clientId, "").split(REDIRECT_SEPARATOR, 2);
				String issuedTo = params.get("code") != null ? mCodes.remove(params.get("code")) : null;
				if (issuedTo != null && client.length == 2 && client[0].equals(params.get("client_secret"))
						&& issuedTo.equals(clientId + REDIRECT_SEPARATOR + params.get("redirect_uri"))) {
					sendJson(exchange, 200, "{\"access_token\":\"" + issueToken() + "\",\"token_type\":\"bearer\","
							+ "\"expires_in\":3600,\"refresh_token\":\"" + UUID.randomUUID() + "\"}");
				} else {
					sendJson(exchange, 400, "{\"error\":\"invalid_grant\"}");
				}
			} else {
				sendText(exchange, 404, "no such endpoint " + exchange.getRequestMethod() + " " + path);
			}
		}
	}

	/**
	 * Makes the next count REST requests answer 500 (the system property backoffice.failRest sets
	 * it at start).
	 */
	public void failRestRequests(int count) {
		mRestFailures.set(count);
	}

	/**
	 * A REST collection: its items by id, its page size, and whether a request needs a token
	 * that the auth endpoints issued.
	 */
	private static final class RestCollection {
		final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
		int pageSize;
		boolean requiresToken;
		long lastId;
	}

	/**
	 * The collection &lt;dataDir&gt;/rest/&lt;name&gt;.json ({"pageSize", "requiresToken", "items": [{"id", ...}]}),
	 * or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	private RestCollection getCollection(String name) throws IOException {
		File file = new File(new File(mDataDir, "rest"), name + ".json");
		if (!name.matches("[A-Za-z0-9_-]+") || !file.isFile()) {
			return null;
		}
		RestCollection known = mCollections.get(name);
		if (known != null) {
			return known;
		}
		Map<String, Object> json = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		RestCollection collection = new RestCollection();
		collection.pageSize = Integer.parseInt(String.valueOf(json.getOrDefault("pageSize", "10")));
		collection.requiresToken = Boolean.TRUE.equals(json.get("requiresToken"));
		for (Object item : (List<Object>) json.get("items")) {
			String id = String.valueOf(((Map<String, Object>) item).get("id"));
			collection.items.put(id, (Map<String, Object>) item);
			collection.lastId = Math.max(collection.lastId, Long.parseLong(id));
		}
		RestCollection raced = mCollections.putIfAbsent(name, collection);
		return raced != null ? raced : collection;
	}

	/**
	 * /rest/&lt;collection&gt;[/&lt;id&gt;], JSON in and out, over http and https:
	 * <ul>
	 * <li>GET /rest/c?page=N (from 1): {"items": [newest first, pageSize of them], "next": "/rest/c?page=N+1"}
	 * ("next" only while more follow);</li>
	 * <li>GET /rest/c/id: the item, 404 when there is none; both GETs with an ETag and
	 * Cache-Control no-cache, and 304 to a matching If-None-Match;</li>
	 * <li>POST /rest/c: stores the object with a new id: 201 with the item and its Location;</li>
	 * <li>PUT /rest/c/id: sets the object's fields on the item: 200 with the item;</li>
	 * <li>DELETE /rest/c/id: removes the item: 200 with it.</li>
	 * </ul>
	 * A collection that requires a token answers 401 unless the request carries one the auth
	 * endpoints issued, as "Authorization: Bearer &lt;token&gt;" or the URL's access_token; 500
	 * while told to fail; 400 for a body that is not a JSON object.
	 */
	private class RestHandler implements HttpHandler {
		@Override
		@SuppressWarnings("unchecked")
		public void handle(HttpExchange exchange) throws IOException {
			String method = exchange.getRequestMethod();
			String[] parts = exchange.getRequestURI().getPath().split("/");
			Map<String, String> query = new LinkedHashMap<>();
			for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				query.put(pair.split("=", 2)[0], pair.contains("=") ? pair.split("=", 2)[1] : "");
			}
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : query.get("access_token");
			String log = "back office: " + method + " " + exchange.getRequestURI().getPath()
					+ (query.containsKey("page") ? "?page=" + query.get("page") : "")
					+ (authorization != null ? " (token in header)" : query.containsKey("access_token") ? " (token in URL)" : "");
			byte[] body = exchange.getRequestBody().readAllBytes();
			RestCollection collection = (parts.length == 3 || parts.length == 4) ? getCollection(parts[2]) : null;
			int status;
			String answer;
			Map<String, Object> item = null;
			if (collection == null) {
				status = 404;
				answer = "{\"error\":\"no such collection\"}";
			} else if (collection.requiresToken && (token == null || !isIssuedToken(token))) {
				status = 401;
				answer = "{\"error\":\"a token is required\"}";
			} else if (mRestFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				status = 500;
				answer = "{\"error\":\"the collection could not be read\"}";
			} else {
				synchronized (collection) {
					Object sent = null;
					try {
						sent = body.length > 0 ? Json.parse(new String(body, StandardCharsets.UTF_8)) : null;
					} catch (RuntimeException e) {
						// not JSON: answered 400 below where a body is needed
					}
					Map<String, Object> fields = sent instanceof Map ? (Map<String, Object>) sent : null;
					item = parts.length == 4 ? collection.items.get(parts[3]) : null;
					if (parts.length == 3 && "GET".equals(method)) {
						int page = query.getOrDefault("page", "1").matches("[1-9][0-9]{0,5}") ? Integer.parseInt(query.getOrDefault("page", "1")) : 0;
						List<Map<String, Object>> all = new ArrayList<>(collection.items.values());
						Collections.reverse(all);
						int from = Math.min(all.size(), Math.max(0, page - 1) * collection.pageSize);
						int to = Math.min(all.size(), from + collection.pageSize);
						Map<String, Object> pageJson = new LinkedHashMap<>();
						pageJson.put("items", new ArrayList<>(all.subList(from, to)));
						if (to < all.size()) {
							pageJson.put("next", "/rest/" + parts[2] + "?page=" + (page + 1));
						}
						status = page == 0 ? 400 : 200;
						answer = page == 0 ? "{\"error\":\"page is a number from 1\"}" : Json.write(pageJson);
						log += " " + (to - from) + " items" + (pageJson.containsKey("next") ? ", next " + pageJson.get("next") : "");
					} else if (parts.length == 3 && "POST".equals(method) && fields != null) {
						item = new LinkedHashMap<>();
						item.put("id", String.valueOf(++collection.lastId));
						fields.remove("id");
						item.putAll(fields);
						collection.items.put((String) item.get("id"), item);
						exchange.getResponseHeaders().set("Location", "/rest/" + parts[2] + "/" + item.get("id"));
						status = 201;
						answer = Json.write(item);
					} else if (parts.length == 3 && "POST".equals(method)) {
						status = 400;
						answer = "{\"error\":\"the body is not a JSON object\"}";
					} else if (item == null) {
						status = "GET".equals(method) || "PUT".equals(method) || "DELETE".equals(method) ? 404 : 405;
						answer = "{\"error\":\"no such item or method\"}";
					} else if ("GET".equals(method)) {
						status = 200;
						answer = Json.write(item);
					} else if ("PUT".equals(method) && fields != null) {
						fields.remove("id");
						item.putAll(fields);
						status = 200;
						answer = Json.write(item);
					} else if ("DELETE".equals(method)) {
						collection.items.remove(parts[3]);
						status = 200;
						answer = Json.write(item);
					} else {
						status = "PUT".equals(method) ? 400 : 405;
						answer = "{\"error\":\"the body is not a JSON object, or no such method\"}";
					}
				}
			}
			if (status == 200 && "GET".equals(method)) {
				String etag = "\"" + sha256Hex(answer.getBytes(StandardCharsets.UTF_8)) + "\"";
				exchange.getResponseHeaders().set("ETag", etag);
				exchange.getResponseHeaders().set("Cache-Control", "no-cache");
				if (isNotModified(exchange, etag, Long.MAX_VALUE)) {
					status = 304;
				}
			}
			System.out.println(log + (item != null ? " " + Json.write(item) : "") + " -> " + status);
			if (status == 304) {
				send(exchange, 304, null, null);
			} else {
				send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Whether the token was issued by a login or an OAuth grant.
	 */
	public boolean isIssuedToken(String token) {
		return mTokens.contains(token);
	}

	private String issueToken() {
		String token = UUID.randomUUID().toString();
		mTokens.add(token);
		return token;
	}

	private void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The query's parameters, then those of a form-encoded body.
	 */
	private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query != null ? query : "") + "&" + body).split("&")) {
			if (!part.isEmpty()) {
				String[] pair = part.split("=", 2);
				params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** The photo galleries by mboId, each seeded from &lt;dataDir&gt;/gallery/&lt;mboId&gt; when first asked for. */
	private final Map<String, List<Photo>> mGalleries = new HashMap<>();

	/**
	 * A gallery photo: its JSON (with "id" and "imageUrl") and its picture.
	 */
	private static class Photo {
		final String mId;
		final String mJson;
		final byte[] mImage;
		final String mImageType;

		Photo(String mboId, String id, String json, byte[] image, String imageType) {
			String inner = json.trim().substring(1, json.trim().length() - 1).trim();
			mId = id;
			mJson = "{\"id\":\"" + id + "\",\"imageUrl\":\"/gallery/" + mboId + "/" + id + "/image\""
					+ (inner.isEmpty() ? "" : "," + inner) + "}";
			mImage = image;
			mImageType = imageType;
		}
	}

	/**
	 * The gallery's photos, oldest first; on first use the files N.json (a photo's JSON) and N.png
	 * (its picture) of &lt;dataDir&gt;/gallery/&lt;mboId&gt;.
	 */
	private synchronized List<Photo> gallery(String mboId) throws IOException {
		List<Photo> photos = mGalleries.get(mboId);
		if (photos == null) {
			photos = new ArrayList<>();
			File[] files = new File(mDataDir, "gallery/" + mboId).listFiles((dir, name) -> name.endsWith(".json"));
			if (files != null) {
				Arrays.sort(files);
				for (File json : files) {
					File image = new File(json.getPath().replaceFirst("\\.json$", ".png"));
					photos.add(new Photo(mboId, String.valueOf(photos.size() + 1), Files.readString(json.toPath()),
							image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0], "image/png"));
				}
			}
			mGalleries.put(mboId, photos);
		}
		return photos;
	}

	/**
	 * GET /gallery/&lt;mboId&gt;: {"photos": [...]}, newest first; GET /gallery/&lt;mboId&gt;/&lt;id&gt;: one
	 * photo's JSON; GET /gallery/&lt;mboId&gt;/&lt;id&gt;/image: its picture. POST /gallery/upload: a
	 * multipart form with the parts "json" (the photo's JSON, whose "mboId" names the gallery) and
	 * "image"; the photo is kept in memory and the answer is {"STATUS": "Success"}, or
	 * {"STATUS": "Failure"} when the JSON has no mboId.
	 */
	private class GalleryHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String[] path = exchange.getRequestURI().getPath().substring("/gallery/".length()).split("/");
			if ("POST".equals(exchange.getRequestMethod()) && path.length == 1 && path[0].equals("upload")) {
				upload(exchange);
				return;
			}
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Allow", "GET");
				sendText(exchange, 405, "method not allowed");
				return;
			}
			if (!path[0].matches("[A-Za-z0-9_-]+") || path.length > 3) {
				sendText(exchange, 404, "no gallery " + path[0]);
				return;
			}
			List<Photo> photos = gallery(path[0]);
			synchronized (BackOfficeServer.this) {
				if (path.length == 1) {
					StringBuilder list = new StringBuilder();
					for (int i = photos.size() - 1; i >= 0; i--) {
						list.append(list.length() > 0 ? "," : "").append(photos.get(i).mJson);
					}
					sendJson(exchange, 200, "{\"photos\":[" + list + "]}");
					return;
				}
				for (Photo photo : photos) {
					if (photo.mId.equals(path[1]) && path.length == 2) {
						sendJson(exchange, 200, photo.mJson);
						return;
					} else if (photo.mId.equals(path[1]) && path[2].equals("image")) {
						send(exchange, 200, photo.mImageType, photo.mImage);
						return;
					}
				}
			}
			sendText(exchange, 404, "no photo " + path[1]);
		}

		private void upload(HttpExchange exchange) throws IOException {
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType != null ? contentType : "");
			Map<String, byte[]> parts = new HashMap<>();
			Map<String, String> types = new HashMap<>();
			if (boundary.find()) {
				parseMultipart(exchange.getRequestBody().readAllBytes(), boundary.group(1), parts, types);
			}
			String json = parts.containsKey("json") ? new String(parts.get("json"), StandardCharsets.UTF_8).trim() : "";
			if (!json.startsWith("{") || !json.endsWith("}") || !parts.containsKey("image")) {
				sendJson(exchange, 400, "{\"STATUS\":\"Failure\",\"MESSAGE\":\"A photo needs the form parts json and image.\"}");
				return;
			}
			Matcher mboId = Pattern.compile("\"mboId\"\\s*:\\s*\"([A-Za-z0-9_-]+)\"").matcher(json);
			if (!mboId.find()) {
				System.out.println("backoffice: photo refused, no mboId: " + json);
				sendJson(exchange, 200, "{\"STATUS\":\"Failure\",\"MESSAGE\":\"The photo has no mboId.\"}");
				return;
			}
			List<Photo> photos = gallery(mboId.group(1));
			String id;
			synchronized (BackOfficeServer.this) {
				id = String.valueOf(photos.size() + 1);
				photos.add(new Photo(mboId.group(1), id, json, parts.get("image"),
						types.get("image") != null ? types.get("image") : "application/octet-stream"));
			}
			System.out.println("backoffice: photo " + id + " (" + parts.get("image").length + " bytes) in gallery "
					+ mboId.group(1) + ": " + json);
			sendJson(exchange, 200, "{\"STATUS\":\"Success\",\"MESSAGE\":\"Photo " + id + " added.\"}");
		}
	}

	/**
	 * Puts each part of a multipart/form-data body under its name in parts, and its Content-Type
	 * (or null) in types.
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> types) {
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int from = at + delimiter.length;
			int next = indexOf(data, delimiter, from);
			if (next < 0 || (data[from] == '-' && data[from + 1] == '-')) {
				return;
			}
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (headersEnd >= 0 && headersEnd < next) {
				String headers = new String(data, from, headersEnd - from, StandardCharsets.UTF_8);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
				if (name.find()) {
					parts.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
					types.put(name.group(1), type.find() ? type.group(1).trim() : null);
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * A small JSON reader and writer for the REST collections: objects (LinkedHashMap), arrays
	 * (List), strings, numbers (BigDecimal), true, false and null.
	 */
	private static final class Json {
		private final String mText;
		private int mPos;

		private Json(String text) {
			mText = text;
		}

		/**
		 * The value of the text; a RuntimeException when it is not JSON.
		 */
		static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.skipSpace();
			if (json.mPos != text.length()) {
				throw new IllegalArgumentException("text after the JSON value at " + json.mPos);
			}
			return value;
		}

		private Object value() {
			skipSpace();
			char c = mText.charAt(mPos);
			if (c == '{' || c == '[') {
				mPos++;
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				char end = (c == '{') ? '}' : ']';
				skipSpace();
				boolean more = mText.charAt(mPos) != end;
				mPos += more ? 0 : 1;
				while (more) {
					if (c == '{') {
						skipSpace();
						String key = string();
						skipSpace();
						expect(':');
						map.put(key, value());
					} else {
						list.add(value());
					}
					skipSpace();
					char next = mText.charAt(mPos++);
					more = next == ',';
					if (!more && next != end) {
						throw new IllegalArgumentException("',' or '" + end + "' expected at " + (mPos - 1));
					}
				}
				return (c == '{') ? map : list;
			}
			if (c == '"') {
				return string();
			}
			int start = mPos;
			while (mPos < mText.length() && "{}[],:\" \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
				mPos++;
			}
			String word = mText.substring(start, mPos);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			return word.equals("null") ? null : new java.math.BigDecimal(word);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (char c = mText.charAt(mPos++); c != '"'; c = mText.charAt(mPos++)) {
				if (c == '\\') {
					char escaped = mText.charAt(mPos++);
					int index = "bfnrt".indexOf(escaped);
					if (escaped == 'u') {
						sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
						mPos += 4;
					} else {
						sb.append(index >= 0 ? "\b\f\n\r\t".charAt(index) : escaped);
					}
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		private void expect(char c) {
			if (mText.charAt(mPos++) != c) {
				throw new IllegalArgumentException("'" + c + "' expected at " + (mPos - 1));
			}
		}

		private void skipSpace() {
			while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
				mPos++;
			}
		}

		/**
		 * The JSON text of a value made of maps, lists, strings, numbers, booleans and nulls.
		 */
		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			if (value instanceof Map) {
				sb.append('{');
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(entry.getKey()))).append(':').append(write(entry.getValue()));
				}
				sb.append('}');
			} else if (value instanceof List) {
				sb.append('[');
				for (Object element : (List<?>) value) {
					sb.append(sb.length() > 1 ? "," : "").append(write(element));
				}
				sb.append(']');
			} else if (value instanceof String) {
				sb.append('"');
				for (char c : ((String) value).toCharArray()) {
					sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				sb.append('"');
			} else {
				sb.append(value);
			}
			return sb.toString();
		}
	}
}
