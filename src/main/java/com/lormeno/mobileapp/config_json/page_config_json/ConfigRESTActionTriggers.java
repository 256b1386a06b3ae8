package com.lormeno.mobileapp.config_json.page_config_json;

import org.json.JSONObject;

///
/// The actions a view or component starts. The views only hold them; what they run is read by
/// the REST pages.
///
public class ConfigRESTActionTriggers {

	public ConfigRESTActionTriggers(JSONObject json) {
	}
}
