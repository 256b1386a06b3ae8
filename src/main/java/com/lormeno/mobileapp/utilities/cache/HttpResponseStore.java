package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP response cache: keeps the body of each GET answered 200 on a connection that
 * allows caching, in a file under the app's cache folder, and gives it back only to a request
 * that asks for the kept copy ("Cache-Control: only-if-cached", as after a 304); every other
 * request goes to the server. A PUT, PATCH or DELETE answered for a URL drops its kept copy.
 */
public class HttpResponseStore extends ResponseCache {
	private static final String DIR_NAME = "http-responses";

	private final File mDir;

	private HttpResponseStore(File dir) {
		mDir = dir;
	}

	/**
	 * Makes the store in the cache folder of context's app the default response cache.
	 */
	public static synchronized void install(Context context) {
		File dir = new File(context.getCacheDir(), DIR_NAME);
		ResponseCache current = ResponseCache.getDefault();
		if (!(current instanceof HttpResponseStore) || !((HttpResponseStore) current).mDir.equals(dir)) {
			ResponseCache.setDefault(new HttpResponseStore(dir));
		}
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		final File file = getFile(uri);
		List<String> cacheControl = headers.get("Cache-Control");
		if (!"GET".equals(method) || cacheControl == null || !cacheControl.contains("only-if-cached") || !file.isFile()) {
			return null;
		}
		DebugLog.d("cached copy of " + uri);
		return new CacheResponse() {
			@Override
			public Map<String, List<String>> getHeaders() {
				Map<String, List<String>> responseHeaders = new HashMap<>();
				responseHeaders.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
				return responseHeaders;
			}

			@Override
			public InputStream getBody() throws IOException {
				return new FileInputStream(file);
			}
		};
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) throws IOException {
		HttpURLConnection http = (HttpURLConnection) connection;
		final File file = getFile(uri);
		String method = http.getRequestMethod();
		if ("PUT".equals(method) || "PATCH".equals(method) || "DELETE".equals(method)) {
			file.delete();
		}
		if (!"GET".equals(method) || http.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		mDir.mkdirs();
		final File part = new File(mDir, file.getName() + ".part");
		final OutputStream out = new FileOutputStream(part) {
			@Override
			public void close() throws IOException {
				super.close();
				part.renameTo(file);
			}
		};
		return new CacheRequest() {
			@Override
			public OutputStream getBody() {
				return out;
			}

			@Override
			public void abort() {
				part.delete();
			}
		};
	}

	private File getFile(URI uri) {
		return new File(mDir, AppUtility.generateHash(uri.toString(), null));
	}
}
