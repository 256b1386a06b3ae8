package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// One element of a module's sharable fields array.
///
public class ConfigJsonSharableFieldData extends ConfigDataBaseCls {

	public ConfigJsonSharableFieldData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);
	}
}
