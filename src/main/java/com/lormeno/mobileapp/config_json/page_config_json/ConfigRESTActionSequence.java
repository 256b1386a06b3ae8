package com.lormeno.mobileapp.config_json.page_config_json;

import org.json.JSONArray;
import org.json.JSONObject;

///
/// The actions one trigger (ex: "LOAD", "CLICK", "SUBMIT", "DELETE") starts, in order.
///
public class ConfigRESTActionSequence {

	public ConfigRESTAction[] actions;

	/**
	 * An entry that is not an object gives an action with empty fields.
	 */
	public ConfigRESTActionSequence(JSONArray json) {
		actions = new ConfigRESTAction[json.length()];
		for (int i = 0; i < actions.length; i++) {
			JSONObject action = json.optJSONObject(i);
			actions[i] = new ConfigRESTAction(action != null ? action : new JSONObject(), false);
		}
	}
}
