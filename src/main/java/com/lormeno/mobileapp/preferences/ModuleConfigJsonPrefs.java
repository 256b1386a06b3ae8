package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each module's config JSON, and whether its last download changed it, under the
 * module's mboId.
 */
public class ModuleConfigJsonPrefs {
	private static final String FILE_MODULE_CONFIG = "ModuleConfigJson";
	private static final String KEY_JSON_PREFIX = "config_json:";
	private static final String KEY_MODIFIED_PREFIX = "config_modified:";

	private static ModuleConfigJsonPrefs sSelf;

	private Context mAppContext;
	private SharedPreferences mPrefs;

	private ModuleConfigJsonPrefs(Context appContext) {
		mAppContext = appContext;
		mPrefs = appContext.getSharedPreferences(FILE_MODULE_CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the prefs of the app that context belongs to.
	 */
	public static synchronized ModuleConfigJsonPrefs getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sSelf == null || sSelf.mAppContext != appContext) {
			sSelf = new ModuleConfigJsonPrefs(appContext);
		}
		return sSelf;
	}

	/**
	 * The stored config of the module parsed as JSON; null when none is stored or it is not a
	 * JSON object.
	 */
	public JSONObject getModuleConfigJsonObject(String mboId) {
		String json = getModuleConfigJsonString(mboId);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			DebugLog.ex(e);
			return null;
		}
	}

	/**
	 * Records whether the last download of the module's config changed it.
	 */
	public void saveModuleConfigModified(String mboId, boolean modified) {
		mPrefs.edit().putBoolean(KEY_MODIFIED_PREFIX + mboId, modified).apply();
	}

	/**
	 * Stores the module's config JSON text; null removes it.
	 */
	public void saveModuleConfigJsonString(String mboId, String json) {
		mPrefs.edit().putString(KEY_JSON_PREFIX + mboId, json).apply();
	}

	/**
	 * The stored config JSON text of the module, or null.
	 */
	public String getModuleConfigJsonString(String mboId) {
		return mPrefs.getString(KEY_JSON_PREFIX + mboId, null);
	}
}
