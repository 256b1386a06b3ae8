package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The Cellforce feature settings of the app config.
 */
public class ConfigJsonCellforceData {
    public static final String enabled = "enabled";

    public boolean mEnabled;

    public ConfigJsonCellforceData(JSONObject json) {
        mEnabled = json.optBoolean(enabled);
    }
}
