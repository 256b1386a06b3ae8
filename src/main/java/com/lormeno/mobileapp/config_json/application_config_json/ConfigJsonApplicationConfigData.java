/*
 * Reads the application's config object into flat strings and flags, plus the app lock and
 * analytics settings built from their own sub-objects. Every string field reads as "" when its key
 * is absent, never null, and hasFlyout then reads as false.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * The application's own settings in the app config: flyout, back office, app lock, analytics and
 * the log server.
 */
public class ConfigJsonApplicationConfigData {

    public static final class ConfigJsonApplicationConfigNames {
        public static final String hasFlyout = "hasFlyout";
        public static final String flyoutDefaultModuleID = "flyoutDefaultModuleID";
        public static final String backOfficePackageId = "backOfficePackageId";
        public static final String backOfficeURL = "backOfficeURL";
        public static final String backOfficeGCMRegistrationURL = "backOfficeGCMRegistrationURL";
        public static final String compileMode = "compileMode";
        public static final String logHost = "logHost";
        public static final String logAuthToken = "logAuthToken";
        public static final String logUploadableLoggers = "logUploadableLoggers";
        public static final String gcmSenderId = "gcmSenderId";
        public static final String appLock = "appLock";
        public static final String analytics = "analytics";
    }

    public boolean hasFlyout;
    /**
     * Read as given; "" when the config names no default module.
     */
    public String flyoutDefaultModuleID;
    public String backOfficePackageId;
    public String backOfficeURL;
    public String backOfficeGCMRegistrationURL;
    public String compileMode;
    /** The log server that debug-mode logs are uploaded to, ex: "127.0.0.1:8090"; empty for none. */
    public String logHost;
    public String logAuthToken;
    /** Comma-separated loggers whose lines are uploaded; empty for all. */
    public String logUploadableLoggers;
    /** The push sender id; "" when the app config names none. */
    public String gcmSenderId;
    public ConfigJsonAppLockData appLock;
    public ConfigJsonAnalyticsData analytics;

    /**
     * json must not be null; AndroidAppConfigJsonData.AppConfig passes an empty object when
     * "config" is missing, so every field then gets its default.
     */
    public ConfigJsonApplicationConfigData(JSONObject json) {
        // optBoolean also accepts the strings "true" and "false"; any other value gives false.
        hasFlyout = json.optBoolean(ConfigJsonApplicationConfigNames.hasFlyout);
        flyoutDefaultModuleID = json.optString(ConfigJsonApplicationConfigNames.flyoutDefaultModuleID);
        backOfficePackageId = json.optString(ConfigJsonApplicationConfigNames.backOfficePackageId);
        backOfficeURL = json.optString(ConfigJsonApplicationConfigNames.backOfficeURL);
        backOfficeGCMRegistrationURL = json.optString(ConfigJsonApplicationConfigNames.backOfficeGCMRegistrationURL);
        compileMode = json.optString(ConfigJsonApplicationConfigNames.compileMode);
        // optString converts non-string values, so a numeric value such as 8090 becomes "8090".
        logHost = json.optString(ConfigJsonApplicationConfigNames.logHost);
        logAuthToken = json.optString(ConfigJsonApplicationConfigNames.logAuthToken);
        logUploadableLoggers = json.optString(ConfigJsonApplicationConfigNames.logUploadableLoggers);
        gcmSenderId = json.optString(ConfigJsonApplicationConfigNames.gcmSenderId);
        // Unlike the string fields, these pass optJSONObject's result straight on, which is null
        // when the key is missing or not an object; ConfigJsonAnalyticsData then leaves analytics
        // off.
        appLock = new ConfigJsonAppLockData(json.optJSONObject(ConfigJsonApplicationConfigNames.appLock));
        analytics = new ConfigJsonAnalyticsData(json.optJSONObject(ConfigJsonApplicationConfigNames.analytics));
    }
}
