/*
 * Builds and sends one REST call described by a ConfigRESTHttpRequest, caching responses by URL.
 * The constructor fills the URL template with dynamic values and copies the configured headers and
 * form body. makeRequest then encodes the URL, adds a JSON content type, attaches any OAuth token
 * on https URLs, and picks a body by HTTP verb. sendRESTHttpRequest does the network work, sending
 * the cached date and etag as conditional values and resending without them when the first reply
 * is unusable. Because makeRequest rewrites mRequestUrl, the cache key used for reads, saves and
 * cache fallbacks is the encoded and possibly token-bearing URL, so the constructor must run first
 * and makeRequest before any caching hook.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestHdr;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RESTContentRequest extends DownloadContentRequest {

    /**
     * Supplies the URL template, verb and headers; makeRequest and sendRESTHttpRequest read it
     * again, so it must be non-null by then.
     */
    private ConfigRESTHttpRequest mHttpRequestConfig;
    /**
     * Stays null when no form values were passed.
     */
    private ContentValues mBodyContentValues;

    private static final String HTTP_USER_AGENT = "MobileSmith";
    private static final String CONTENT_TYPE_JSON = "application/json";

    public RESTContentRequest(Context context, ConfigRESTHttpRequest httpRequest,
                              ContentValues dynamicRequestContentValues, ContentValues formBodyContentValues) {
        // The URL is not passed here; it is generated below from the template.
        super(context, httpRequest.requestVerb, null);
        mHttpRequestConfig = httpRequest;

        if (mHttpRequestConfig != null && AppUtility.isValidString(mHttpRequestConfig.requestUrl)) {
            // Headers and body are only taken when the generated URL is a non-empty string, so an
            // empty result leaves both unset.
            mRequestUrl = RESTHttpUtils.generateRequestURL(mHttpRequestConfig.requestUrl, dynamicRequestContentValues);
            DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl);

            if (AppUtility.isValidString(mRequestUrl)) {
                // config header
                ConfigRESTHttpRequestHdr httpHeaders = mHttpRequestConfig.header;
                if (httpHeaders != null) {
                    mRequestHeaders = httpHeaders.getHttpHeaderContentValues();
                }

                // body content
                // for POST, PUT and PATCH
                if (formBodyContentValues != null) {
                    // A copy, so later changes to the caller's ContentValues do not change the
                    // body that is sent.
                    mBodyContentValues = new ContentValues(formBodyContentValues);
                }
            }
        }
    }

    // cache the response for this request URL
    @Override
    protected void onResponseSuccess() {
        // Keyed by mRequestUrl as rewritten in makeRequest, the same key sendRESTHttpRequest uses
        // to read the cache settings.
        mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified() {

        String readableData = null;
        // Returns null when nothing is cached for this URL.
        MSHttpResponse cachedResponse = forceCacheResponse();
        if (cachedResponse != null) {
            readableData = cachedResponse.bodyText;
        }
        return readableData;
    }

    public String getRequestUrl() {
        String url = null;
        if (mRequestUrl != null) {
            url = mRequestUrl;
        }
        return url;
    }

    @Override
    public RESTResponseJson makeRequest() {
        RESTResponseJson response = null;
        // A null or malformed URL returns null without touching the network.
        if (URLUtil.isValidUrl(mRequestUrl)) {
            // encode request ready to fire url
            mRequestUrl = HttpUtils.encodeHttpRequestURL(mRequestUrl);

            // initialize header content values if needed
            if (mRequestHeaders == null) {
                // A fresh set when the config had no header, so Content-type and Authorization can
                // still be added.
                mRequestHeaders = new ContentValues();
            }

            // add content/type=application/json
            mRequestHeaders.put("Content-type", CONTENT_TYPE_JSON);

            // config values
            mMethod = mHttpRequestConfig.requestVerb.toUpperCase();

            // The token is only sent over https; plain http requests go without it.
            if (mRequestUrl.toLowerCase().startsWith("https://")) {
                String accessToken = AuthenticationManager.getOAuthTokenValue(mContext);
                if (!TextUtils.isEmpty(accessToken)) {
                    // include as a header or attach to the URL
                    boolean isIncludeInHeader = AuthenticationManager.sendOauthTokenInHeader(mContext);
                    if (isIncludeInHeader) {
                        mRequestHeaders.put("Authorization", "Bearer " + accessToken);
                    } else {
                        // When the token does not go in a header, getOAuthURL builds a new URL
                        // that is used both for sending and as the cache key.
                        mRequestUrl = AuthenticationManager.getOAuthURL(mContext, mRequestUrl, accessToken);
                    }
                }
            }

            // GET and DELETE send no body; a verb outside these five leaves the response null.
            if ("DELETE".equalsIgnoreCase(mHttpRequestConfig.requestVerb) ||
                    "GET".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {
                response = sendRESTHttpRequest(null);
            }
            else if ("POST".equalsIgnoreCase(mHttpRequestConfig.requestVerb)||
                    "PUT".equalsIgnoreCase(mHttpRequestConfig.requestVerb)||
                    "PATCH".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) {
                JSONObject body = JSONUtility.generateJsonObjectfromContentValues(mBodyContentValues);
                // No request is sent when the body cannot be built, and null is returned.
                if (body != null) {
                    response = sendRESTHttpRequest(body);
                }
            }
        }
        return response;
    }

    private RESTResponseJson sendRESTHttpRequest(JSONObject body) {
        RESTResponseJson responseJson = null;
        MSHttpResponse response = null;
        boolean allowCaching = doesServerAllowCaching(mCacheCtlPrefs.getCacheCtl(mRequestUrl));
        String ifModifiedDate = mCacheCtlPrefs.getDate(mRequestUrl);
        String ifNoneMatchEtag = mCacheCtlPrefs.getEtag(mRequestUrl);

        ConfigJsonModuleData jsonConfigProperties = AuthenticationManager.getOAuthProperties(mContext);
        String oAuthTokenValue = AuthenticationManager.getOAuthTokenValue(mContext);

        // Do NOT allow underlying REST service request to be submitted if we have an oAuth configuration,
        // but have not yet fetched the oAuth Token.
        if ((jsonConfigProperties == null) || (jsonConfigProperties != null && !TextUtils.isEmpty(oAuthTokenValue))) {
            try {
                response = this.sendHttpRequest(null, mRequestHeaders, false, null, null, false,
                        body, allowCaching, ifModifiedDate, ifNoneMatchEtag);

                if (response != null) {
                    DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response Code=" + response.respCode + ":" + response.respMsg);
                    if (HttpUtils.isBadRequest(response.respCode)) {
                        // A 401 is returned at once, wrapped, skipping both retries below.
                        if (response.respCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            return new RESTResponseJson(response);
                        } else {
                            // Try again with no cache control headers, will get a full response.
                            if (AppUtility.isValidString(ifModifiedDate) || AppUtility.isValidString(ifNoneMatchEtag)) {
                                response = this.sendHttpRequest(null, mRequestHeaders, false, null, null, false,
                                        body, allowCaching, null, null);
                                if (response == null) {
                                    // No connection for the retry: no response.
                                    return null;
                                }
                                if (AppUtility.isValidString(response.bodyText)) {
                                    responseJson = new RESTResponseJson(response);
                                }
                            }
                        }
                    }
                    // Runs after the error branch too, so a value built just above is replaced
                    // here. An empty body resends once without validators, for example an empty
                    // 200; an empty 201 is kept as it is.
                    if (!AppUtility.isValidString(response.bodyText) &&
                            (response.respCode != HttpURLConnection.HTTP_CREATED)) {
                            response = this.sendHttpRequest(null, mRequestHeaders, false, null, null, false,
                                    body, allowCaching, null, null);
                        responseJson = (response != null) ? new RESTResponseJson(response) : null;
                    } else {
                      responseJson = new RESTResponseJson(response);
                    }
                } else {
                 DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response=" + response);
                }
            } catch (IOException ex) {
                // An IOException only logs, and null is returned.
                DebugLog.ex(ex);
            }
        }
        return responseJson;
    }
}
