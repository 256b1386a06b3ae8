/*
 * Turns the app config's features object into the stand-alone flag and up to three feature
 * settings objects. Gimbal and Cellforce are built by their own classes from their sub-objects,
 * while fast fill is read by the nested FastFill class.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The optional features of the app config. A feature missing from the JSON leaves its data null.
 */
public class ConfigJsonAppFeaturesData {

    public static final class ConfigJsonAppFeaturesNames {
        public static final String standAloneMode = "standAloneMode";
        public static final String gimbal = "gimbal";
        public static final String cellforce = "cellforce";
        public static final String fastFill = "fastFill";
        public static final String enabled = "enabled";
    }

    public static class FastFill {
        public boolean mEnabled;

        public FastFill(JSONObject json) {
            // A missing enabled key reads as false, so fast fill stays off unless the config turns
            // it on.
            mEnabled = json.optBoolean(ConfigJsonAppFeaturesNames.enabled);
        }
    }

    public boolean standAloneMode;
    public ConfigJsonGimbalData mGimbalConfig;
    public ConfigJsonCellforceData mCellforceConfig;
    public FastFill mFastFillConfig;

    /**
     * json must not be null; AndroidAppConfigJsonData passes an empty object when the features key
     * is missing, which leaves standAloneMode false and all three features null.
     */
    public ConfigJsonAppFeaturesData(JSONObject json) {
        standAloneMode = json.optBoolean(ConfigJsonAppFeaturesNames.standAloneMode);

        // optJSONObject also returns null when the key holds a non-object such as true, so
        // "gimbal": true leaves the feature null as well.
        JSONObject feature = json.optJSONObject(ConfigJsonAppFeaturesNames.gimbal);
        if (feature != null) {
            mGimbalConfig = new ConfigJsonGimbalData(feature);
        }
        feature = json.optJSONObject(ConfigJsonAppFeaturesNames.cellforce);
        if (feature != null) {
            mCellforceConfig = new ConfigJsonCellforceData(feature);
        }
        feature = json.optJSONObject(ConfigJsonAppFeaturesNames.fastFill);
        if (feature != null) {
            mFastFillConfig = new FastFill(feature);
        }
    }
}
