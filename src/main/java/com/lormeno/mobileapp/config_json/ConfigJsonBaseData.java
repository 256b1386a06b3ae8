package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

///
/// The base data of a view: what it shows and where its value comes from.
///
public class ConfigJsonBaseData {

	public static final class ConfigJsonBaseNames {
		public static final String restMapping = "restMapping";
		public static final String delimiter = "delimiter";
	}

	// json path of the view's value in a REST response, ex: "$.data.title"
	public String mRestMapping;
	// joins the values when the mapping reads an array
	public String mDelimiter;

	/**
	 * A null json leaves every field null; a missing key gives "".
	 */
	public ConfigJsonBaseData(JSONObject json) {
		if (null != json) {
			mRestMapping = json.optString(ConfigJsonBaseNames.restMapping);
			mDelimiter = json.optString(ConfigJsonBaseNames.delimiter);
		}
	}
}
