package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values out of JSON objects and arrays as text.
 */
public class JSONUtility {
	private static final String DEFAULT_DELIMITER = ",";

	/**
	 * Returns the value under name as text, or null when it is missing or a JSON null.
	 */
	public static String optStringFromJsonObject(JSONObject json, String name) {
		Object value = json.opt(name);
		if ((value == null) || JSONObject.NULL.equals(value)) {
			return null;
		}
		return value.toString();
	}

	/**
	 * Joins the array's values as text with delimiter (a comma when none is given). An empty array
	 * gives "".
	 */
	public static String optStringFromJOArrayWithDelimiter(JSONArray jsonArray, String delimiter) {
		if (TextUtils.isEmpty(delimiter)) {
			delimiter = DEFAULT_DELIMITER;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i > 0) {
				sb.append(delimiter);
			}
			sb.append(jsonArray.opt(i));
		}
		return sb.toString();
	}

	/**
	 * A JSON object of the values, each under its key; null for null values.
	 */
	public static JSONObject generateJsonObjectfromContentValues(ContentValues values) {
		if (values == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		for (String key : values.keySet()) {
			try {
				json.put(key, values.get(key) != null ? values.get(key) : JSONObject.NULL);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return json;
	}
}
