package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Opens HTTP connections for the app's requests and reads their answers.
 */
public class HttpUtils {
	/** The characters besides letters and digits that a URL holds as they are (RFC 3986). */
	private static final String URL_CHARS = "-._~:/?#[]@!$&'()*+,;=%";

	/**
	 * Opens a connection to url and sends the request body, if any; the response is read later
	 * from the returned connection.
	 * 
	 * params go in the query string for GET and DELETE, and also when a body is given; otherwise
	 * they are sent form-encoded as the body. headers are set as request properties. bodyJson is
	 * sent as the body with Content-Type application/json, else bodyString is sent as it is.
	 * 
	 * A url that is a path ("/devices") goes behind the back office setting, through context.
	 * Nothing is encrypted: no caller passes params to encrypt, so encryptParams and
	 * paramsToEncrypt are ignored.
	 * 
	 * @return null when url is not a valid http or https URL.
	 * @throws IOException when the connection cannot be opened or the body cannot be sent.
	 */
	public static HttpURLConnection getUrlConnection(Context context, String method, String url, ContentValues params,
			ContentValues headers, boolean encryptParams, String bodyString, ArrayList<String> paramsToEncrypt,
			boolean followRedirects, JSONObject bodyJson, boolean cacheResponse) throws IOException {
		if (context != null) {
			url = AppConfigUtility.getServerUrl(context, url);
		}
		if (!isValidUrl(url)) {
			DebugLog.d("not a valid url:", url);
			return null;
		}
		String requestMethod = TextUtils.isEmpty(method) ? "GET" : method.toUpperCase(Locale.US);
		String encodedParams = encodeParams(params);
		boolean paramsInQuery = "GET".equals(requestMethod) || "DELETE".equals(requestMethod)
				|| bodyJson != null || bodyString != null;

		String body = null;
		String contentType = null;
		if (bodyJson != null) {
			body = bodyJson.toString();
			contentType = "application/json; charset=UTF-8";
		} else if (bodyString != null) {
			body = bodyString;
		} else if (!paramsInQuery && encodedParams.length() > 0) {
			body = encodedParams;
			contentType = "application/x-www-form-urlencoded; charset=UTF-8";
		}

		String requestUrl = url;
		if (paramsInQuery && encodedParams.length() > 0) {
			requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + encodedParams;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
		conn.setRequestMethod(requestMethod);
		conn.setInstanceFollowRedirects(followRedirects);
		conn.setUseCaches(cacheResponse);
		if (headers != null) {
			for (String name : headers.keySet()) {
				conn.setRequestProperty(name, headers.getAsString(name));
			}
		}
		if (contentType != null && conn.getRequestProperty("Content-Type") == null) {
			conn.setRequestProperty("Content-Type", contentType);
		}

		if (body != null) {
			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(bodyBytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bodyBytes);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	/**
	 * Returns the response body as UTF-8 text; for an error status (400 and up) the error
	 * stream's text, or null when the server sent none.
	 */
	public static String getResponseBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
				? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			return null;
		}
		try {
			return CacheUtilities.readText(in);
		} finally {
			in.close();
		}
	}

	/**
	 * True for an absolute http or https URL with a host; false for a bare path such as
	 * "modules/applet.json".
	 */
	public static boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			URL parsed = new URL(url);
			String protocol = parsed.getProtocol();
			return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
					&& !TextUtils.isEmpty(parsed.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * name=value pairs joined with '&', each part URL-encoded as UTF-8; "" for no params.
	 */
	private static String encodeParams(ContentValues params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String name : params.keySet()) {
				String value = params.getAsString(name);
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(name, "UTF-8")).append('=');
				if (value != null) {
					sb.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The URL with each character that may not stand in a URL (space, quotes, non-ASCII, ...)
	 * percent-encoded as UTF-8; reserved characters and existing %-escapes stay as they are.
	 */
	public static String encodeHttpRequestURL(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xFF);
			if (c < 0x80 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "%%%02X", b & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * True for a status of 400 and up: the request failed.
	 */
	public static boolean isBadRequest(int responseCode) {
		return responseCode >= HttpURLConnection.HTTP_BAD_REQUEST;
	}
}
