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
    }
}
