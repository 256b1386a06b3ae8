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
		public static final String authOptions = "authOptions";
		public static final String authurl = "authurl";
		public static final String fieldKeys = "fieldKeys";
		public static final String username = "username";
		public static final String password = "password";
		public static final String token = "token";
	}

	/**
	 * A login module's options: where the credentials go and the names they are sent under.
	 */
	public static class AuthOptions {
		public String authurl;
		public FieldKeys fieldKeys;

		public AuthOptions(JSONObject json) {
			authurl = json.optString(ConfigJsonDCMNames.authurl);
			JSONObject keys = json.optJSONObject(ConfigJsonDCMNames.fieldKeys);
			fieldKeys = new FieldKeys((keys != null) ? keys : new JSONObject());
		}
	}

	/**
	 * The names the user name and password are sent under, and the key of the token in the
	 * back office's answer.
	 */
	public static class FieldKeys {
		public String username;
		public String password;
		public String token;

		public FieldKeys(JSONObject json) {
			username = json.optString(ConfigJsonDCMNames.username);
			password = json.optString(ConfigJsonDCMNames.password);
			token = json.optString(ConfigJsonDCMNames.token);
		}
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
	/** The login options; null when the config has no "authOptions" object. */
	public AuthOptions authOptionsData;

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
		JSONObject authOptions = json.optJSONObject(ConfigJsonDCMNames.authOptions);
		authOptionsData = (authOptions != null) ? new AuthOptions(authOptions) : null;
	}
}
