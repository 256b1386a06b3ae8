package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// A view config that carries base data and a theme.
///
public class ConfigBaseAndTheme extends ConfigDataBaseCls {

	public static final class ConfigBaseAndThemeNames {
		public static final String base = "base";
		public static final String theme = "theme";
	}

	public ConfigJsonBaseData base;
	/** Null when the config has no "theme" object. */
	public ConfigJsonThemeData theme;

	/**
	 * A missing "base" object gives base data with null fields.
	 */
	public ConfigBaseAndTheme(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		base = new ConfigJsonBaseData(json.optJSONObject(ConfigBaseAndThemeNames.base));
		JSONObject themeJson = json.optJSONObject(ConfigBaseAndThemeNames.theme);
		theme = (themeJson != null) ? new ConfigJsonThemeData(themeJson) : null;
	}
}
