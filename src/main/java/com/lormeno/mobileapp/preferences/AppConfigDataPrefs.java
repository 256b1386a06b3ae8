package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app config, the module being shown and the push token in preferences. On first start
 * the app config is read from the bundled asset file.
 */
public class AppConfigDataPrefs {
    public static final String BUNDLED_APP_CONFIG = "app_config.json";

    private static final String PREFS_NAME = "AppConfigDataPrefs";
    private static final String KEY_APP_CONFIG = "app_config_json";
    private static final String KEY_CURRENT_MODULE_ID = "current_module_id";
    private static final String KEY_GCM_TOKEN = "gcm_token";

    private static AppConfigDataPrefs sInstance;

    private Context mContext;
    private SharedPreferences mPrefs;
    private AndroidAppConfigJsonData mAppConfigData;

    private AppConfigDataPrefs(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the prefs of the app that context belongs to.
     */
    public static synchronized AppConfigDataPrefs getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new AppConfigDataPrefs(context);
        }
        return sInstance;
    }

    /**
     * The parsed app config, read once. Null when neither the preferences nor the bundled file
     * hold valid JSON.
     */
    public synchronized AndroidAppConfigJsonData getAppConfigDataFromPrefs() {
        if (mAppConfigData == null) {
            String json = mPrefs.getString(KEY_APP_CONFIG, null);
            try {
                if (TextUtils.isEmpty(json)) {
                    json = CacheUtilities.readStandaloneAssetTextFile(mContext, BUNDLED_APP_CONFIG);
                    mPrefs.edit().putString(KEY_APP_CONFIG, json).apply();
                }
                mAppConfigData = new AndroidAppConfigJsonData(new JSONObject(json));
            } catch (IOException | JSONException e) {
                DebugLog.ex(e);
            }
        }
        return mAppConfigData;
    }

    /**
     * Remembers the module that is being loaded, for its fragments to read.
     */
    public void saveModuleDataToSharedPrefs(ConfigJsonModuleData moduleData) {
        mPrefs.edit().putString(KEY_CURRENT_MODULE_ID, moduleData.id).apply();
    }

    /**
     * The data of the module saved last, or null when none was saved.
     */
    public ConfigJsonModuleData getModuleDataFromSharedPrefs() {
        return AppConfigUtility.getModuleConfigByModuleId(mContext, mPrefs.getString(KEY_CURRENT_MODULE_ID, null));
    }

    /**
     * The data of the module with that mboId in the app config, or null.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefs(String mboId) {
        return AppConfigUtility.getModuleConfigByMboId(mContext, mboId);
    }

    /**
     * The push token, or null before one has been received.
     */
    public String getGcmToken() {
        return mPrefs.getString(KEY_GCM_TOKEN, null);
    }

    /**
     * Saves the push token that the messaging service received.
     */
    public void saveGcmToken(String token) {
        mPrefs.edit().putString(KEY_GCM_TOKEN, token).apply();
    }
}
