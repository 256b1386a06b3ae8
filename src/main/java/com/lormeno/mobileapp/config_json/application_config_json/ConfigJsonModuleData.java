package com.lormeno.mobileapp.config_json.application_config_json;

import org.json.JSONObject;

/**
 * One module of the app config: its ids, its type, and where its module config JSON is served.
 */
public class ConfigJsonModuleData {

    public static final class ConfigJsonModuleNames {
        public static final String id = "id";
        public static final String mboId = "mboId";
        public static final String dataType = "dataType";
        public static final String name = "name";
        public static final String configUrl = "configUrl";
        public static final String contentUrl = "contentUrl";
        public static final String phoneNumber = "phoneNumber";
        public static final String uploadUrl = "uploadUrl";
        public static final String authUrl = "authUrl";
        public static final String authType = "authType";
        public static final String sessionTimeout = "sessionTimeout";
        public static final String oauthClientId = "oauthClientId";
        public static final String oauthClientSecret = "oauthClientSecret";
        public static final String oauthTokenUrl = "oauthTokenUrl";
        public static final String oauthResponseType = "oauthResponseType";
        public static final String oauthTokenLocation = "oauthTokenLocation";
        public static final String oauthTokenAlias = "oauthTokenAlias";
    }

    public String id;
    public String mboId;
    /** The module type, a key of ModuleConstants.MCDModuleTypes.MODULE_MAP, ex: "Applet". */
    public String dataType;
    /** The title shown in the toolbar, the flyout and the bottom nav. */
    public String name;
    /** The module config JSON: a back office path such as "/modules/101.json", or an asset file. */
    public String configUrl;
    /** The module's content, ex: the asset folder that holds an applet's files. */
    public String contentUrl;
    /** The tel: URI that an ActionCall module dials. */
    public String phoneNumber;
    /** Where an input view sends its values, ex: "/registrations" on the back office. */
    public String uploadUrl;
    /**
     * A login module's auth URL, a back office path such as "/auth/login"; for an OAuth module,
     * the provider's authorization URL.
     */
    public String authUrl;
    /** A login module's type: "OAuth", "websession", or any other for a plain login. */
    public String authType;
    /** A login module's session timeout. */
    public String sessionTimeout;
    /** An OAuth module's client id and secret at the provider. */
    public String oauthClientId;
    public String oauthClientSecret;
    /** An OAuth module's token URL, where a code is swapped for a token. */
    public String oauthTokenUrl;
    /** An OAuth module's flow: "token" (implicit) or "code" (explicit). */
    public String oauthResponseType;
    /** Where REST requests send the OAuth token: "header" (the default) or "url". */
    public String oauthTokenLocation;
    /** The query parameter that carries the OAuth token in a URL; "" for access_token. */
    public String oauthTokenAlias;

    private JSONObject mJsonObject;

    /**
     * A missing key gives "" for that field.
     */
    public ConfigJsonModuleData(JSONObject json) {
        id = json.optString(ConfigJsonModuleNames.id);
        mboId = json.optString(ConfigJsonModuleNames.mboId);
        dataType = json.optString(ConfigJsonModuleNames.dataType);
        name = json.optString(ConfigJsonModuleNames.name);
        configUrl = json.optString(ConfigJsonModuleNames.configUrl);
        contentUrl = json.optString(ConfigJsonModuleNames.contentUrl);
        phoneNumber = json.optString(ConfigJsonModuleNames.phoneNumber);
        uploadUrl = json.optString(ConfigJsonModuleNames.uploadUrl);
        authUrl = json.optString(ConfigJsonModuleNames.authUrl);
        authType = json.optString(ConfigJsonModuleNames.authType);
        sessionTimeout = json.optString(ConfigJsonModuleNames.sessionTimeout);
        oauthClientId = json.optString(ConfigJsonModuleNames.oauthClientId);
        oauthClientSecret = json.optString(ConfigJsonModuleNames.oauthClientSecret);
        oauthTokenUrl = json.optString(ConfigJsonModuleNames.oauthTokenUrl);
        oauthResponseType = json.optString(ConfigJsonModuleNames.oauthResponseType);
        oauthTokenLocation = json.optString(ConfigJsonModuleNames.oauthTokenLocation);
        oauthTokenAlias = json.optString(ConfigJsonModuleNames.oauthTokenAlias);
        mJsonObject = json;
    }

    /**
     * The module's JSON from the app config.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
