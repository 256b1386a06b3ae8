package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// One classification option of a module: its id and display name.
///
public class ConfigJsonClassOptionData extends ConfigDataBaseCls {

	public static final class ConfigJsonClassOptionNames {
		public static final String id = "id";
		public static final String name = "name";
	}

	public String mId;
	public String mName;

	/**
	 * A missing key gives "" for that field.
	 */
	public ConfigJsonClassOptionData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		mId = json.optString(ConfigJsonClassOptionNames.id);
		mName = json.optString(ConfigJsonClassOptionNames.name);
	}

	public ConfigJsonClassOptionData(String id, String name) {
		mId = id;
		mName = name;
	}
}
