package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// One data field of a module: the column that holds it and its field type, ex: "text_datetime".
///
public class ConfigJsonFieldData extends ConfigDataBaseCls {

	public static final class ConfigJsonFieldNames {
		public static final String name = "name";
		public static final String type = "type";
	}

	public String mColName;
	public String mDataType;

	/**
	 * A missing key gives "" for that field.
	 */
	public ConfigJsonFieldData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		mColName = json.optString(ConfigJsonFieldNames.name);
		mDataType = json.optString(ConfigJsonFieldNames.type);
	}
}
