/*
 * Reads the Gimbal sub-object of the features config into an enabled flag, an API key and an
 * opt-in URL.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The Gimbal feature settings of the app config.
 */
public class ConfigJsonGimbalData {

    public static final class ConfigJsonGimbalNames {
        public static final String enabled = "enabled";
        public static final String apiKey = "apiKey";
        public static final String optInUrl = "optInUrl";
    }

    public boolean mEnabled;
    public String mGimbalApiKey;
    public String mOptInUrl;

    /**
     * ConfigJsonAppFeaturesData calls this only with a non-null object; missing keys give false or
     * "".
     */
    public ConfigJsonGimbalData(JSONObject json) {
        mEnabled = json.optBoolean(ConfigJsonGimbalNames.enabled);
        mGimbalApiKey = json.optString(ConfigJsonGimbalNames.apiKey);
        mOptInUrl = json.optString(ConfigJsonGimbalNames.optInUrl);
    }
}
