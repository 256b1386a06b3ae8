package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.preferences.ModuleCacheCtlPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Fetches one module's config JSON and keeps it in prefs under the module id, using the stored
 * ETag and date to make the request conditional.
 */
public class DownloadConfigRequest extends MSHttpRequestBase {

	private ModuleConfigJsonPrefs mConfigJsonPrefs;
	private ModuleCacheCtlPrefs mCacheCtlPrefs;
	
	private String mMboId;
	
	public DownloadConfigRequest(Context context, String url, String mboId) {
		super(context, "GET", url);
		mMboId = mboId;
		mConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
		mCacheCtlPrefs = ModuleCacheCtlPrefs.getInstance(context);
	}
	
	@Override
	protected void onResponseSuccess() {
		//200
		//module config json has been modified...
		mConfigJsonPrefs.saveModuleConfigModified(mMboId, true);
		mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, mResponse.bodyText);
		// Saved under the request URL, which is the same key makeRequest reads the ETag and date
		// from on the next call.
		mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
	}

	@Override
	protected String onResponseNotModified() {
		//304
		//module config json has not modified...
		mConfigJsonPrefs.saveModuleConfigModified(mMboId, false);
		String moduleConfigJsonString = mConfigJsonPrefs.getModuleConfigJsonString(mMboId);
		// A 304 with no stored copy leaves nothing to return, so the request is repeated without
		// conditions.
		if (TextUtils.isEmpty(moduleConfigJsonString)) {
			//nothing saved locally, request again without conditional headers...
			MSHttpResponse response = null;
			ContentValues headers = mRequestHeaders;
			boolean hasHeaders = headers != null && headers.size() > 0;
			try {
				boolean cacheResponse = false;
				boolean followRedirects = false;
				// Passing a null date and etag strips If-Modified-Since and If-None-Match, so the
				// server has to send the full body.
				response = sendHttpRequest(null, null, hasHeaders, 
						null, null, followRedirects, 
						null, cacheResponse, 
						null, null);
				moduleConfigJsonString = response.bodyText;
			} catch (Exception e) {
				DebugLog.ex(e);
			}
		}
		return moduleConfigJsonString;
	}

	/**
	 * base on requestUrl, to check if it is a http request or one standalone asset text file.
	 * 
	 * 		if it is a standalone asset text file, this method return value is module config json string.
	 * 
	 * @return null will be returned if the content could not be read...
	 * */
	public String makeRequest() {
		String configJsonString = null;
		try {
			// A string that is not a URL is treated as the path of a bundled asset file.
			if (HttpUtils.isValidUrl(mRequestUrl)) {
				MSHttpResponse response = null;
				ContentValues headers = mRequestHeaders;
				boolean hasHeaders = headers != null && headers.size() > 0;
				boolean cacheResponse = false;
				boolean followRedirects = false;
					
				String etag = mCacheCtlPrefs.getEtag(mRequestUrl);
				String date = mCacheCtlPrefs.getDate(mRequestUrl);
				// A null response makes the next line throw, and the catch below then leaves the
				// result null. On a 304, bodyText holds the stored JSON.
				response = sendHttpRequest(null, null, hasHeaders, 
						null, null, followRedirects, 
						null, cacheResponse, 
						date, etag);
				configJsonString = response.bodyText;
			} else {
				//this is a standalone asset text file...
				configJsonString = CacheUtilities.readStandaloneAssetTextFile(mContext, mRequestUrl);
				
				// Stored so that a later 304 for this module can be served from prefs.
				mConfigJsonPrefs.saveModuleConfigJsonString(mMboId, configJsonString);
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
		
		return configJsonString;
	}

	

}
