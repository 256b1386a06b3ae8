package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The application's own settings in the app config: flyout, back office, app lock and analytics.
 */
public class ConfigJsonApplicationConfigData {

    public static final class ConfigJsonApplicationConfigNames {
        public static final String hasFlyout = "hasFlyout";
        public static final String flyoutDefaultModuleID = "flyoutDefaultModuleID";
        public static final String backOfficePackageId = "backOfficePackageId";
        public static final String backOfficeURL = "backOfficeURL";
        public static final String backOfficeGCMRegistrationURL = "backOfficeGCMRegistrationURL";
        public static final String compileMode = "compileMode";
        public static final String appLock = "appLock";
        public static final String analytics = "analytics";
    }

    public boolean hasFlyout;
    public String flyoutDefaultModuleID;
    public String backOfficePackageId;
    public String backOfficeURL;
    public String backOfficeGCMRegistrationURL;
    public String compileMode;
    public ConfigJsonAppLockData appLock;
    public ConfigJsonAnalyticsData analytics;

    public ConfigJsonApplicationConfigData(JSONObject json) {
        hasFlyout = json.optBoolean(ConfigJsonApplicationConfigNames.hasFlyout);
        flyoutDefaultModuleID = json.optString(ConfigJsonApplicationConfigNames.flyoutDefaultModuleID);
        backOfficePackageId = json.optString(ConfigJsonApplicationConfigNames.backOfficePackageId);
        backOfficeURL = json.optString(ConfigJsonApplicationConfigNames.backOfficeURL);
        backOfficeGCMRegistrationURL = json.optString(ConfigJsonApplicationConfigNames.backOfficeGCMRegistrationURL);
        compileMode = json.optString(ConfigJsonApplicationConfigNames.compileMode);
        appLock = new ConfigJsonAppLockData(json.optJSONObject(ConfigJsonApplicationConfigNames.appLock));
        analytics = new ConfigJsonAnalyticsData(json.optJSONObject(ConfigJsonApplicationConfigNames.analytics));
    }
}
