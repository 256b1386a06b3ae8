package com.lormeno.mobileapp.config_json.page_config_json.http;

import org.json.JSONObject;

///
/// The REST call of an action: its verb, its URL (a back office path or a full URL, with
/// "{name}" parts filled from the page's values) and its headers.
///
public class ConfigRESTHttpRequest {

	public static final class Names {
		public static final String verb = "verb";
		public static final String url = "url";
		public static final String header = "header";
	}

	/** GET, POST, PUT, PATCH or DELETE; GET when the config names none. */
	public String requestVerb;
	public String requestUrl;
	/** Null when the config has no "header" object. */
	public ConfigRESTHttpRequestHdr header;

	public ConfigRESTHttpRequest(JSONObject json) {
		requestVerb = json.optString(Names.verb, "GET");
		requestUrl = json.optString(Names.url);
		JSONObject headerJson = json.optJSONObject(Names.header);
		header = (headerJson != null) ? new ConfigRESTHttpRequestHdr(headerJson) : null;
	}

	/**
	 * A copy of request sent to another URL; a GET to that URL when request is null.
	 */
	public ConfigRESTHttpRequest(ConfigRESTHttpRequest request, String url) {
		requestVerb = (request != null) ? request.requestVerb : "GET";
		header = (request != null) ? request.header : null;
		requestUrl = url;
	}
}
