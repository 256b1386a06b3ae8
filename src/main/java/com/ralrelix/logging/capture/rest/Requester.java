package com.ralrelix.logging.capture.rest;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes REST calls over HTTP(S) with extra headers; an answer other than 2xx throws a
 * {@link RestException}. Logs to logcat only, never through the log capture.
 */
public class Requester {

	private static final String LOG_TAG = "Requester";

	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	private boolean mLogRequests;

	private boolean mLogResponses;

	private int mMaxLogged = 1000;

	private boolean mLogErrors = true;

	/**
	 * What gets logged: each request, each answer, at most maxLogged characters of a body, and
	 * failed calls.
	 */
	public void setLogOptions(boolean logRequests, boolean logResponses, int maxLogged, boolean logErrors) {
		mLogRequests = logRequests;
		mLogResponses = logResponses;
		mMaxLogged = maxLogged;
		mLogErrors = logErrors;
	}

	/**
	 * A header sent with each call; a null value sends none.
	 */
	public void setExtraHeader(String name, String value) {
		if (value == null) {
			mHeaders.remove(name);
		} else {
			mHeaders.put(name, value);
		}
	}

	/**
	 * PUTs the file's bytes to the url with that content type.
	 */
	public void put(String url, File file, String contentType) throws IOException, RestException {
		if (mLogRequests) {
			Log.d(LOG_TAG, "PUT " + url + " " + file.length() + " bytes " + mHeaders.keySet());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", contentType);
			for (Map.Entry<String, String> header : mHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			int status = conn.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			String answer = read(ok ? conn.getInputStream() : conn.getErrorStream());
			if (mLogResponses || (!ok && mLogErrors)) {
				Log.d(LOG_TAG, "PUT " + url + " answered " + status + " " + answer);
			}
			if (!ok) {
				throw new RestException(status, answer);
			}
		} catch (IOException e) {
			if (mLogErrors) {
				Log.d(LOG_TAG, "PUT " + url + " failed: " + e);
			}
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	private String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0 && bytes.size() < mMaxLogged; ) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		String text = bytes.toString("UTF-8");
		return text.length() > mMaxLogged ? text.substring(0, mMaxLogged) : text;
	}
}
