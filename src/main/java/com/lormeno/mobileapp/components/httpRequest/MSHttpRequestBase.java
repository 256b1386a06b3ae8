/*
 * Base for HTTP requests that send stored cache validators as conditional headers through
 * HttpUtils and pass the outcome to a subclass. sendHttpRequest sets mRequestHeaders, adds or
 * drops If-Modified-Since and If-None-Match, and wraps the connection in mResponse. It then calls
 * onResponseSuccess on 200, or asks onResponseNotModified for the body on 304. Because mResponse
 * is assigned before either hook runs, subclasses read the current response from that field.
 * forceCacheResponse skips HttpUtils and asks the connection to answer only from its cache.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class MSHttpRequestBase {

	protected Context mContext;
	protected String mMethod;
	protected String mRequestUrl;
	protected ContentValues mRequestHeaders;
	protected MSHttpResponse mResponse;
	
	public MSHttpRequestBase(Context context) {
		mContext = context;
	}
	
	public MSHttpRequestBase(Context context, String method, String requestUrl) {
		this(context);
		mMethod = method;
		mRequestUrl = requestUrl;
	}
	
	
	protected MSHttpResponse sendHttpRequest(ContentValues requestParams, ContentValues requestHeaders, boolean encryptParams, 
			String requestBodyString, ArrayList<String> paramsToEncrypt, boolean followRedirects,
			JSONObject requestBodyJson, boolean cacheResponse, 
			String date, String etag) throws IOException {
		
		// The passed map replaces any headers from an earlier call, so passing null leaves only
		// the conditional headers added next.
		mRequestHeaders = requestHeaders;
		fixLastModified("If-Modified-Since", date);
		fixLastModified("If-None-Match", etag);
		
		DebugLog.d("cacheResponse="+cacheResponse, "date="+date, ", etag="+etag);
		HttpURLConnection conn = HttpUtils.getUrlConnection(mContext, mMethod, mRequestUrl, requestParams, 
			mRequestHeaders, encryptParams, requestBodyString, paramsToEncrypt, followRedirects, requestBodyJson, cacheResponse);
		
		if (conn != null) {
			mResponse = new MSHttpResponse(conn);
			switch (mResponse.respCode) {
			case HttpURLConnection.HTTP_OK:
				//200
				mResponse.bodyText = HttpUtils.getResponseBody(conn);
				onResponseSuccess();
				break;
			
			// The 304 body comes from the subclass because the server sends none; codes other than
			// 200 and 304 return the response without bodyText being set here.
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				//304
				mResponse.bodyText = onResponseNotModified();
				break;

			default:
				break;
			}
			return mResponse;
		} else {
			return null;	
		}
	}
	
	protected abstract void onResponseSuccess();
	protected abstract String onResponseNotModified();
	
	/**
	 * only allowed to use if you want to force read cached response!
	 * 
	 * */
	protected MSHttpResponse forceCacheResponse() {
		DebugLog.d();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mRequestUrl).openConnection();
			conn.setRequestMethod(mMethod);
			conn.setUseCaches(true);
			conn.addRequestProperty("Cache-Control", "only-if-cached");
			mResponse = new MSHttpResponse(conn);
			mResponse.bodyText = HttpUtils.getResponseBody(conn);
			
			return mResponse;
		} catch (Exception e) {
			DebugLog.ex(e);
		}
		return null;
	}
	
	/**
	 * An empty or null value removes the header, so a reused map carries no stale validator; a
	 * non-empty value creates the map if needed and sets the header.
	 */
	private void fixLastModified(String header, String value) {
		if (TextUtils.isEmpty(value)) {
			if (mRequestHeaders != null && mRequestHeaders.containsKey(header)) {
				mRequestHeaders.remove(header);
			}
		} else {
			if (mRequestHeaders == null) {
				mRequestHeaders = new ContentValues();
			}
			mRequestHeaders.put(header, value);
		}
	}
	
	
}
