package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONObject;

///
/// One component of a REST page: its id and type, its size, the actions it starts and the
/// fields (child views) it lays out.
///
public class ConfigRESTComponent extends ConfigDataBaseCls {

	public String componentId;
	public String componentType;
	/** Null when the config has no "theme" object. */
	public ConfigJsonThemeData componentTheme;
	/** Null when the config has no "actionTriggers" object. */
	public ConfigRESTActionTriggers actionTriggers;
	/** The child views; null when the config has none. */
	public ConfigRESTView[] views;

	public ConfigRESTComponent(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		componentId = json.optString("id");
		componentType = json.optString("type");
		JSONObject theme = json.optJSONObject("theme");
		componentTheme = (theme != null) ? new ConfigJsonThemeData(theme) : null;
		JSONObject triggers = json.optJSONObject("actionTriggers");
		actionTriggers = (triggers != null) ? new ConfigRESTActionTriggers(triggers) : null;
		views = ConfigRESTView.fromJsonArray(json.optJSONArray("views"));
	}
}
