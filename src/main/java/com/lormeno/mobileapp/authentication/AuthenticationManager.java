package com.lormeno.mobileapp.authentication;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.types.OauthAuthentication;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.OAuthConfig;
import org.scribe.model.SignatureType;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * The app's logins: sends a login module's credentials to the back office, and keeps the OAuth
 * module's settings and token that REST requests use.
 */
public final class AuthenticationManager {

    /** The OAuth flow when the module names none: the explicit (code) one. */
    private static final String DEFAULT_RESPONSE_TYPE = "code";
    /** The token's query parameter when the module names none. */
    private static final String DEFAULT_OAUTH_ALIAS = "access_token";
    /** The token location that puts the token in the URL instead of the header. */
    private static final String OAUTH_LOCATION_URL = "url";

    private AuthenticationManager() {
    }

    /**
     * Stores the login module's session timeout, auth type and id.
     */
    public static void commitAuthInfo(Context context, String session, String authType, String moduleId) {
        DebugLog.method(7, session, authType, moduleId);
        AuthenticationPrefs.getInstance(context).commitAuthInfo(session, authType, moduleId);
    }

    /**
     * Posts the credentials form-encoded to the auth URL (a back office path or a full URL) off
     * the main thread; the JSON answer, also that of refused credentials (null when none came),
     * goes to uploadFinished of the login screen that sent them, while it is the one shown.
     * configJsonData is the module config, which the credentials' names came from.
     */
    public static void startAuthenticationService(final Context context, ConfigJsonDCMData configJsonData, String authUrl,
                                                  final ContentValues credentials, String mboId) {
        DebugLog.method(7, authUrl, mboId);
        final String url = AppConfigUtility.getServerUrl(context, authUrl);
        final Fragment sender = getShownFragment(context);
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = HttpUtils.getUrlConnection(context, "POST", url, credentials, null, false,
                            null, null, false, null, false);
                    if (conn == null) {
                        return null;
                    }
                    try {
                        String body = HttpUtils.getResponseBody(conn);
                        return TextUtils.isEmpty(body) ? null : new JSONObject(body);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException | JSONException e) {
                    DebugLog.ex(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                // a login screen replaced while its answer was on the way gets none
                if (sender instanceof SmartInputViewFragment && sender == getShownFragment(context)) {
                    ((SmartInputViewFragment) sender).onUploadResponse(response);
                }
            }
        }.execute();
    }

    /**
     * The fragment shown in the module's content view.
     */
    private static Fragment getShownFragment(Context context) {
        return (context instanceof FragmentActivity)
                ? ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.view_content) : null;
    }

    /**
     * Stores the OAuth module's settings (REST requests wait for a token while they are stored),
     * and where and under what name REST requests send its token.
     */
    public static void commitOAuthProperties(Context context, ConfigJsonModuleData moduleData) {
        DebugLog.method(7, moduleData);
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
        prefs.commitOAuthProperties(moduleData);
        prefs.commitOAuthLocation(moduleData != null ? moduleData.oauthTokenLocation : null);
        prefs.commitOAuthAlias(moduleData != null ? moduleData.oauthTokenAlias : null);
    }

    /**
     * The stored OAuth module's settings, or null when none are stored.
     */
    public static ConfigJsonModuleData getOAuthProperties(Context context) {
        String json = AuthenticationPrefs.getInstance(context).getStringValue(AuthenticationPrefs.KEY_OAUTH_PROPERTIES, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new ConfigJsonModuleData(new JSONObject(json));
        } catch (JSONException e) {
            DebugLog.ex(e);
            return null;
        }
    }

    /**
     * The OAuth module's service: its authorization URL and token URL (back office paths or full
     * URLs), client id and secret, flow, and the callback URL "&lt;app scheme&gt;://oauth-callback".
     */
    public static OAuthService createOAuthService(Context context, ConfigJsonModuleData moduleData) {
        String callBackUrl = SmartAppCredentials.getInstance(context).getBackOfficeCredentials().appScheme
                + OauthAuthentication.CALL_BACK_URL;
        OAuthConfig config = new OAuthConfig(moduleData.oauthClientId, moduleData.oauthClientSecret, callBackUrl,
                SignatureType.Header, null, null);
        String responseType = TextUtils.isEmpty(moduleData.oauthResponseType) ? DEFAULT_RESPONSE_TYPE : moduleData.oauthResponseType;
        return new OAuth20Service(AppConfigUtility.getServerUrl(context, moduleData.authUrl),
                AppConfigUtility.getServerUrl(context, moduleData.oauthTokenUrl), responseType, config);
    }

    /**
     * Stores the OAuth token (and its refresh token); null clears them.
     */
    public static void commitOAuthToken(Context context, Token token) {
        DebugLog.method(7);
        AuthenticationPrefs.getInstance(context).commitOAuthToken(token);
    }

    /**
     * The stored OAuth token, or null (or "") when there is none.
     */
    public static String getOAuthTokenValue(Context context) {
        return AuthenticationPrefs.getInstance(context).getOAuthToken();
    }

    /**
     * True when REST requests send the OAuth token in the Authorization header; false when the
     * OAuth module puts it in the URL (token location "url").
     */
    public static boolean sendOauthTokenInHeader(Context context) {
        String location = AuthenticationPrefs.getInstance(context).getStringValue(AuthenticationPrefs.KEY_OAUTH_LOCATION, null);
        return !OAUTH_LOCATION_URL.equalsIgnoreCase(location);
    }

    /**
     * The URL with the token added as a query parameter, named by the OAuth module's alias or
     * access_token.
     */
    public static String getOAuthURL(Context context, String url, String token) {
        String alias = AuthenticationPrefs.getInstance(context).getStringValue(AuthenticationPrefs.KEY_OAUTH_ALIAS, null);
        if (TextUtils.isEmpty(alias)) {
            alias = DEFAULT_OAUTH_ALIAS;
        }
        try {
            return url + (url.contains("?") ? "&" : "?") + URLEncoder.encode(alias, "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
