package com.lormeno.mobileapp.config_json.page_config_json.http;

import android.content.ContentValues;

import java.util.Iterator;

import org.json.JSONObject;

///
/// The headers of a REST call, name to value.
///
public class ConfigRESTHttpRequestHdr {

	private final ContentValues mHeaders = new ContentValues();

	public ConfigRESTHttpRequestHdr(JSONObject json) {
		Iterator<String> names = json.keys();
		while (names.hasNext()) {
			String name = names.next();
			mHeaders.put(name, json.optString(name));
		}
	}

	/**
	 * A copy of the headers, so a request may add its own.
	 */
	public ContentValues getHttpHeaderContentValues() {
		return new ContentValues(mHeaders);
	}
}
