package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;

import org.json.JSONObject;

///
/// A module config JSON: the definitions that a module's screens are built from.
///
public class ConfigJsonDCMData extends ConfigDataBaseCls {

	public static final class ConfigJsonDCMNames {
		public static final String general = "general";
		public static final String classOptions = "classOptions";
		public static final String views = "views";
		public static final String inputView = "inputView";
		public static final String detailView = "detailView";
	}

	/**
	 * The module's screens: each a list of fields; null when the config lacks it.
	 */
	public static class Views {
		public ConfigRESTView[] mInputViewConfigData;
		public ConfigRESTView[] mDetailViewConfigData;

		public Views(JSONObject json) {
			mInputViewConfigData = ConfigRESTView.fromJsonArray(json.optJSONArray(ConfigJsonDCMNames.inputView));
			mDetailViewConfigData = ConfigRESTView.fromJsonArray(json.optJSONArray(ConfigJsonDCMNames.detailView));
		}
	}

	public ConfigJsonGeneralData generalData;
	/** The module's classification options; its count is -1 when the config has none. */
	public ConfigJsonClassOptionsData classOptionsData;
	/** The module's input and detail views; null when the config has no "views" object. */
	public Views views;

	/**
	 * A missing "general" object reads as an empty one.
	 */
	public ConfigJsonDCMData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		JSONObject general = json.optJSONObject(ConfigJsonDCMNames.general);
		generalData = new ConfigJsonGeneralData((general != null) ? general : new JSONObject(), addChangeIndex);
		classOptionsData = new ConfigJsonClassOptionsData(json.optJSONArray(ConfigJsonDCMNames.classOptions));
		JSONObject viewsJson = json.optJSONObject(ConfigJsonDCMNames.views);
		views = (viewsJson != null) ? new Views(viewsJson) : null;
	}
}
