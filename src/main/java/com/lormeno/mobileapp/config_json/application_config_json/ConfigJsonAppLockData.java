package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * @Script_Name ConfigJsonAppLockData
 * @Script_Description: This class stores the app lock data.
 Following parameters for app lock are checked.
		// timeout
		// isFirstTimeOnly
		// isEnabled
 */

public class ConfigJsonAppLockData {

    public static final class ConfigJsonAppLockName {
        public static final String timeout = "timeout";
	public static final String isFirstTimeOnly = "isFirstTimeOnly";
        public static final String isEnabled = "isEnabled";
    }

    public Boolean isFirstTimeOnly;
    public Boolean isEnabled;
    public int timeout;

    /**
     * optBoolean and optInt default to false and 0, the same as the initial values. A null json
     * and missing keys therefore give the same state, and the Boolean fields are never null.
     */
    public ConfigJsonAppLockData(JSONObject json) {
	
	isEnabled = false;
	isFirstTimeOnly = false;
	timeout = 0;
        if(json != null)
        {
                isEnabled       = json.optBoolean(ConfigJsonAppLockName.isEnabled);
                isFirstTimeOnly = json.optBoolean(ConfigJsonAppLockName.isFirstTimeOnly);
		timeout		= json.optInt(ConfigJsonAppLockName.timeout);
        }
    }
}
