package com.lormeno.mobileapp.components.httpRequest;

import com.lormeno.mobileapp.utilities.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The status, cache validators and body text of one HTTP response.
 */
public class MSHttpResponse {

	/** The HTTP status code. */
	public int respCode;
	/** The HTTP status message. */
	public String respMsg;
	/** The body: the error text for a status of 400 and up; for others set by the request. */
	public String bodyText;
	/** The ETag response header, or null. */
	public String etag;
	/** The Last-Modified response header, or null. */
	public String lastModified;
	/** The Cache-Control response header, or null. */
	public String cacheControl;

	/**
	 * Reads the status and headers of conn, waiting for the answer if needed, and the error
	 * text for a status of 400 and up.
	 */
	public MSHttpResponse(HttpURLConnection conn) throws IOException {
		respCode = conn.getResponseCode();
		respMsg = conn.getResponseMessage();
		etag = conn.getHeaderField("ETag");
		lastModified = conn.getHeaderField("Last-Modified");
		cacheControl = conn.getHeaderField("Cache-Control");
		if (respCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
			bodyText = HttpUtils.getResponseBody(conn);
		}
	}
}
