package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// A module config JSON: the definitions that a module's screens are built from.
///
public class ConfigJsonDCMData extends ConfigDataBaseCls {

	public static final class ConfigJsonDCMNames {
		public static final String general = "general";
		public static final String classOptions = "classOptions";
	}

	public ConfigJsonGeneralData generalData;
	/** The module's classification options; its count is -1 when the config has none. */
	public ConfigJsonClassOptionsData classOptionsData;

	/**
	 * A missing "general" object reads as an empty one.
	 */
	public ConfigJsonDCMData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		JSONObject general = json.optJSONObject(ConfigJsonDCMNames.general);
		generalData = new ConfigJsonGeneralData((general != null) ? general : new JSONObject(), addChangeIndex);
		classOptionsData = new ConfigJsonClassOptionsData(json.optJSONArray(ConfigJsonDCMNames.classOptions));
	}
}
