package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

///
/// The general part of a module config: the settings that apply to all of its views.
///
public class ConfigJsonGeneralData extends ConfigDataBaseCls {

	public ConfigJsonGeneralData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);
	}
}
