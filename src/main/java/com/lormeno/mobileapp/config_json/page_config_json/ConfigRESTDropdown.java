package com.lormeno.mobileapp.config_json.page_config_json;

import org.json.JSONArray;
import org.json.JSONObject;

///
/// The choices of a dropdown picker view, in the order shown.
///
public class ConfigRESTDropdown {
	public ConfigRESTDropdownOption[] options;

	public ConfigRESTDropdown(JSONArray json) {
		options = new ConfigRESTDropdownOption[json.length()];
		for (int i = 0; i < options.length; i++) {
			JSONObject option = json.optJSONObject(i);
			options[i] = new ConfigRESTDropdownOption(option != null ? option : new JSONObject());
		}
	}
}
