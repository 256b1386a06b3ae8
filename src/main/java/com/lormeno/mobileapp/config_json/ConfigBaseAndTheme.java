package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// A view config that carries base data.
///
public class ConfigBaseAndTheme extends ConfigDataBaseCls {

	public static final class ConfigBaseAndThemeNames {
		public static final String base = "base";
	}

	public ConfigJsonBaseData base;

	/**
	 * A missing "base" object gives base data with null fields.
	 */
	public ConfigBaseAndTheme(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		base = new ConfigJsonBaseData(json.optJSONObject(ConfigBaseAndThemeNames.base));
	}
}
