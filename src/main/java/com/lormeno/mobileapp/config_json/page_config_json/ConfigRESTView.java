package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;

import org.json.JSONArray;
import org.json.JSONObject;

///
/// A child view of a REST page or of a module's screen: one field.
///
public class ConfigRESTView extends ConfigBaseAndTheme {

	/** The component that shows it, a ComponentConstants.ComponentType name, ex: "txt_field". */
	public String viewType;
	/** What the value is, ex: "url_audio", "text_datetime" or "bookmark"; "" when not given. */
	public String dataType;
	public boolean required;
	/** The date mask of a date value, ex: "[MMM] [dd] [y]"; "" when not given. */
	public String formatDateTime;
	/** The choices of a dropdown picker, or null. */
	public ConfigRESTDropdown options;
	/** What a click on it starts, or null; an image button's own. */
	public ConfigRESTActionTriggers actionTriggers;

	public ConfigRESTView(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		viewType = json.optString("type");
		dataType = json.optString("dataType");
		required = json.optBoolean("required");
		formatDateTime = json.optString("formatDateTime");
		JSONArray optionsJson = json.optJSONArray("options");
		options = (optionsJson != null) ? new ConfigRESTDropdown(optionsJson) : null;
		JSONObject triggers = json.optJSONObject("actionTriggers");
		actionTriggers = (triggers != null) ? new ConfigRESTActionTriggers(triggers) : null;
	}

	/**
	 * The views of a JSON array; null for a null array.
	 */
	public static ConfigRESTView[] fromJsonArray(JSONArray json) {
		if (json == null) {
			return null;
		}
		ConfigRESTView[] views = new ConfigRESTView[json.length()];
		for (int i = 0; i < views.length; i++) {
			JSONObject view = json.optJSONObject(i);
			views[i] = new ConfigRESTView(view != null ? view : new JSONObject(), false);
		}
		return views;
	}
}
