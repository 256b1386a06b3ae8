package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;

/**
 * Keeps, per request URL, the ETag, Last-Modified and Cache-Control of the last full response,
 * so the next request for that URL can be made conditional.
 */
public class ModuleCacheCtlPrefs {
	private static final String FILE_CACHE_CTL = "ModuleCacheCtl";
	private static final String KEY_ETAG_PREFIX = "etag:";
	private static final String KEY_DATE_PREFIX = "last_modified:";
	private static final String KEY_CACHE_CTL_PREFIX = "cache_control:";

	private static ModuleCacheCtlPrefs sSelf;

	private Context mAppContext;
	private SharedPreferences mPrefs;

	private ModuleCacheCtlPrefs(Context appContext) {
		mAppContext = appContext;
		mPrefs = appContext.getSharedPreferences(FILE_CACHE_CTL, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the prefs of the app that context belongs to.
	 */
	public static synchronized ModuleCacheCtlPrefs getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (sSelf == null || sSelf.mAppContext != appContext) {
			sSelf = new ModuleCacheCtlPrefs(appContext);
		}
		return sSelf;
	}

	/**
	 * Stores the ETag, Last-Modified and Cache-Control of response under url; a header the
	 * response lacks removes the stored one.
	 */
	public void saveHttpResponse(String url, MSHttpResponse response) {
		Editor editor = mPrefs.edit();
		editor.putString(KEY_ETAG_PREFIX + url, response.etag);
		editor.putString(KEY_DATE_PREFIX + url, response.lastModified);
		editor.putString(KEY_CACHE_CTL_PREFIX + url, response.cacheControl);
		editor.apply();
	}

	/**
	 * The ETag stored for url, or null.
	 */
	public String getEtag(String url) {
		return mPrefs.getString(KEY_ETAG_PREFIX + url, null);
	}

	/**
	 * The Last-Modified date stored for url, or null.
	 */
	public String getDate(String url) {
		return mPrefs.getString(KEY_DATE_PREFIX + url, null);
	}

	/**
	 * The Cache-Control stored for url, or null.
	 */
	public String getCacheCtl(String url) {
		return mPrefs.getString(KEY_CACHE_CTL_PREFIX + url, null);
	}
}
