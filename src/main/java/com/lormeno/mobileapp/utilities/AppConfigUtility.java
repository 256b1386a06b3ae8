package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * Looks up modules in the app config and builds back office URLs.
 */
public class AppConfigUtility {
    /** The setting that names the back office, ex: "http://127.0.0.1:8089". */
    public static final String PREF_BACK_OFFICE_URL = "back_office_url";

    /**
     * The module whose mboId matches, or null.
     */
    public static ConfigJsonModuleData getModuleConfigByMboId(Context context, String mboId) {
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();
        if (data != null && !TextUtils.isEmpty(mboId)) {
            for (ConfigJsonModuleData module : data.modulesConfigData) {
                if (mboId.equals(module.mboId)) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * The module whose id matches, or null.
     */
    public static ConfigJsonModuleData getModuleConfigByModuleId(Context context, String moduleId) {
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();
        if (data != null && !TextUtils.isEmpty(moduleId)) {
            for (ConfigJsonModuleData module : data.modulesConfigData) {
                if (moduleId.equals(module.id)) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Puts the back office setting in front of a path that starts with "/"; any other text, a
     * full URL or an asset file, is returned as it is.
     */
    public static String getServerUrl(Context context, String path) {
        if (path == null || !path.startsWith("/")) {
            return path;
        }
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BACK_OFFICE_URL, context.getString(R.string.back_office_url));
        return base + path;
    }
}
