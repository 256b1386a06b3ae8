package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The Cellforce feature settings of the app config: the API key, the register and targets URLs
 * (paths behind the back office setting), how many failed posts in a row end the retries and the
 * seconds between retries.
 */
public class ConfigJsonCellforceData {
    public static final String enabled = "enabled";
    public static final String apiKey = "apiKey";
    public static final String registerUrl = "registerUrl";
    public static final String targetsUrl = "targetsUrl";
    public static final String sendPostLimit = "sendPostLimit";
    public static final String sendInterval = "sendInterval";

    public boolean mEnabled;
    public String mApiKey;
    public String mRegisterUrl;
    public String mTargetsUrl;
    public int mSendPostLimit;
    public int mSendInterval;

    public ConfigJsonCellforceData(JSONObject json) {
        mEnabled = json.optBoolean(enabled);
        mApiKey = json.optString(apiKey);
        mRegisterUrl = json.optString(registerUrl);
        mTargetsUrl = json.optString(targetsUrl);
        mSendPostLimit = json.optInt(sendPostLimit);
        mSendInterval = json.optInt(sendInterval);
    }
}
