package com.lormeno.mobileapp.config_json.page_config_json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

///
/// The actions a view or component starts, by trigger: "LOAD" (when its page shows), "CLICK" (a
/// row or a button), "DELETE" (a long-pressed row or a delete button), each an array of actions.
///
public class ConfigRESTActionTriggers {

	private final Map<String, ConfigRESTActionSequence> mSequences = new HashMap<>();

	/**
	 * A trigger whose value is not an array is left out.
	 */
	public ConfigRESTActionTriggers(JSONObject json) {
		Iterator<String> triggers = json.keys();
		while (triggers.hasNext()) {
			String trigger = triggers.next();
			JSONArray actions = json.optJSONArray(trigger);
			if (actions != null) {
				mSequences.put(trigger, new ConfigRESTActionSequence(actions));
			}
		}
	}

	/**
	 * The actions of the trigger, or null when the config has none for it.
	 */
	public ConfigRESTActionSequence getActionSequence(String trigger) {
		return mSequences.get(trigger);
	}
}
