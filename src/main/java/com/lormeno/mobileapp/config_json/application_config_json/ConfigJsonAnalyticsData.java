package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * Whether the app records analytics events.
 */
public class ConfigJsonAnalyticsData {
    public static final String enabled = "enabled";

    public boolean mEnabled;

    /**
     * A null json leaves analytics off.
     */
    public ConfigJsonAnalyticsData(JSONObject json) {
        if (json != null) {
            mEnabled = json.optBoolean(enabled);
        }
    }
}
