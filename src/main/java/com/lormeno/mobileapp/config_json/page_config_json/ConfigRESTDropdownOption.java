package com.lormeno.mobileapp.config_json.page_config_json;

import org.json.JSONObject;

///
/// One choice of a dropdown picker: the value stored and the label shown.
///
public class ConfigRESTDropdownOption {
	public String value;
	public String label;

	/**
	 * A missing label shows the value.
	 */
	public ConfigRESTDropdownOption(JSONObject json) {
		value = json.optString("value");
		label = json.optString("label", value);
	}
}
