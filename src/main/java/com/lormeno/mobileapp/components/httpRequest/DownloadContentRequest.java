package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.utilities.cache.HttpResponseStore;

import java.util.Locale;

/**
 * A request for content that may be kept: the cache validators of its URL are in
 * mCacheCtlPrefs, and GET responses it lets be cached go to the app's HttpResponseStore, from
 * which a 304 can be answered.
 */
public abstract class DownloadContentRequest extends MSHttpRequestBase {

	protected ModuleCacheCtlPrefs mCacheCtlPrefs;

	public DownloadContentRequest(Context context, String method, String requestUrl) {
		super(context, method, requestUrl);
		mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(context);
		HttpResponseStore.install(context);
	}

	/**
	 * Sends the request; returns the answer, or null when none came.
	 */
	public abstract Object makeRequest();

	/**
	 * False when the Cache-Control the server last sent for the URL forbids keeping the response
	 * ("no-store"); true when it sent none.
	 */
	protected boolean doesServerAllowCaching(String cacheControl) {
		return (cacheControl == null) || !cacheControl.toLowerCase(Locale.US).contains("no-store");
	}
}
