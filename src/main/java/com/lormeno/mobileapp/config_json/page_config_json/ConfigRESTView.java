package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;

import org.json.JSONObject;

///
/// A child view of a REST page.
///
public class ConfigRESTView extends ConfigBaseAndTheme {

	public ConfigRESTView(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);
	}
}
