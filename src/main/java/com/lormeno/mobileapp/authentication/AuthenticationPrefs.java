/*
 * A single shared store for authentication state, backed by the private SharedPreferences file
 * named by FILE_USER_AUTH. Callers get the instance through getInstance, then use commit methods
 * that open an editor, write one or more keys, call commit() and return its boolean result.
 * Several commit methods turn a null argument into a fixed stored value ("" or "header"), and
 * getUsername and getPassword turn an empty stored value back into null. The generic getters read
 * any key with a caller-supplied default.
 */
package com.lormeno.mobileapp.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;

public final class AuthenticationPrefs {
    public static final String KEY_AUTH_SESSION = "auth_session";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_MODULE_ID = "auth_id";
    public static final String KEY_AUTH_TOKEN  = "token";
    public static final String KEY_OAUTH_TOKEN = "oauth_token";
    public static final String KEY_OAUTH_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_OAUTH_LOCATION = "oauth_location";
    public static final String KEY_OAUTH_ALIAS = "oauth_alias";
    public static final String KEY_OAUTH_PROPERTIES = "oauth_properties";
    public static final String KEY_ACTIVATED = "auth_activated";
    public static final String KEY_AUTH_TIMEOUT = "auth_session_timeout";
    public static final String KEY_AUTH_REMOTE_TOKEN = "app_guid";
    public static final String KEY_AUTH_REMOTE_TOKEN_KEY = "auth_remote_token_key";
    public static final String KEY_USERNAME = "auth_username";
    public static final String KEY_PASSWORD = "auth_password";
    
    public static final String FILE_USER_AUTH = "UserAuthentication";
    
    /**
     * Created lazily by the first getInstance call and then reused, so the first context passed
     * decides which preferences object every later caller shares.
     */
    private static AuthenticationPrefs sSelf;
    
    private AuthenticationPrefs(Context context) {
        DebugLog.method(7, context);
        mPrefs = context.getSharedPreferences(FILE_USER_AUTH, Context.MODE_PRIVATE);
    }
    
    public static AuthenticationPrefs getInstance(Context context) {
        DebugLog.method(7, context);
        // Later calls ignore their context argument once the instance exists.
        if (sSelf == null) {
            sSelf = new AuthenticationPrefs(context);
        }
        return sSelf;
    }
    
    private SharedPreferences mPrefs;
    
    /**
     * All three keys go through one editor and one commit, so they are written together.
     */
    public boolean commitAuthInfo(String session, String authType, String moduleId) {
        DebugLog.method(7, session, authType, moduleId);
        Editor editor = mPrefs.edit();
        editor.putString(KEY_AUTH_SESSION, session);
        editor.putString(KEY_AUTH_TYPE, authType);
        editor.putString(KEY_MODULE_ID, moduleId);
        return editor.commit();
    }
    
    /**
     * Returns null if no token was ever written, and "" after commitOAuthToken(null).
     */
    public String getOAuthToken() {
        return getStringValue(KEY_OAUTH_TOKEN, null);
    }
    
    public boolean commitAuthToken(String token) {
        DebugLog.method(7);
        Editor editor = mPrefs.edit();
        editor.putString(KEY_AUTH_TOKEN, token);
        return editor.commit();
    }
    
    /**
     * For a non-null token, its string is stored and its raw response is parsed as JSON to get
     * "refresh_token". For example, a raw response of {"refresh_token":"r1"} stores r1. A missing
     * key yields "" from optString, and a parse failure is logged and leaves refreshToken as "".
     */
    public boolean commitOAuthToken(Token token) {
        DebugLog.method(7);
        Editor editor = mPrefs.edit();
        String refreshToken = "";
        if (token != null) {
            editor.putString(KEY_OAUTH_TOKEN, token.getToken());
            try {
                JSONObject jObject = new JSONObject(token.getRawResponse());
                refreshToken = jObject.optString("refresh_token");
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        } else {
            editor.putString(KEY_OAUTH_TOKEN, "");
        }
        // The refresh token is always overwritten, so a reply without one clears any earlier value
        // instead of keeping it.
        editor.putString(KEY_OAUTH_REFRESH_TOKEN, refreshToken);
        return editor.commit();
    }
    
    public boolean commitOAuthLocation(String location) {
        DebugLog.method(7, location);
        Editor editor = mPrefs.edit();
        if (location != null) {
            editor.putString(KEY_OAUTH_LOCATION, location);
        } else {
            // A null location is stored as "header" rather than left absent.
            editor.putString(KEY_OAUTH_LOCATION, "header");
        }
        return editor.commit();
    }
    
    public boolean commitOAuthAlias(String alias) {
        DebugLog.method(7, alias);
        Editor editor = mPrefs.edit();
        if (alias != null) {
            editor.putString(KEY_OAUTH_ALIAS, alias);
        } else {
            editor.putString(KEY_OAUTH_ALIAS, "");
        }
        return editor.commit();
    }
    
    public boolean commitOAuthProperties(ConfigJsonModuleData properties) {
        DebugLog.method(7, properties);
        Editor editor = mPrefs.edit();
        // Stores the properties' JSON text; a null object or one without JSON is stored as ""
        // instead of removing the key.
        if (properties != null && properties.getJsonObject() != null) {
            editor.putString(KEY_OAUTH_PROPERTIES, properties.getJsonObject().toString());
        } else {
            editor.putString(KEY_OAUTH_PROPERTIES, "");
        }
        return editor.commit();
    }
    
    public boolean commitActivated(boolean isActivated) {
        DebugLog.method(7, isActivated);
        Editor editor = mPrefs.edit();
        editor.putBoolean(KEY_ACTIVATED, isActivated);
        return editor.commit();
    }
    
    public boolean commitAppGuid(String appGuid) {
        DebugLog.method(7, appGuid);
        Editor editor = mPrefs.edit();
        // Stored under KEY_AUTH_REMOTE_TOKEN, whose value is "app_guid".
        editor.putString(KEY_AUTH_REMOTE_TOKEN, appGuid);
        return editor.commit();
    }
    
    /**
     * Stored with putLong, so it must be read with getLongValue; getStringValue on this key would
     * fail.
     */
    public boolean commitSessionTimeout(long timeout) {
        DebugLog.method(7, timeout);
        Editor editor = mPrefs.edit();
        editor.putLong(KEY_AUTH_TIMEOUT, timeout);
        return editor.commit();
    }
    
    public boolean commitRemoteTokenKey(String keyName) {
        DebugLog.method(7, keyName);
        Editor editor = mPrefs.edit();
        editor.putString(KEY_AUTH_REMOTE_TOKEN_KEY, keyName);
        return editor.commit();
    }
    
    public boolean commitUsername(String username) {
        DebugLog.method(7, username);
        Editor editor = mPrefs.edit();
        editor.putString(KEY_USERNAME, username);
        return editor.commit();
    }
    
    public boolean commitPassword(String password) {
        DebugLog.method(7);
        Editor editor = mPrefs.edit();
        editor.putString(KEY_PASSWORD, password);
        return editor.commit();
    }
    
    /**
     * Returns null both when the key is absent and when it holds "". That is the state
     * authenticationFailure leaves, so callers need only a null check.
     */
    public String getUsername() {
        String username = getStringValue(KEY_USERNAME, null);
        if (username != null && !TextUtils.isEmpty(username)) {
            return username;
        }
        return null;
    }
    
    public String getPassword() {
        String password = getStringValue(KEY_PASSWORD, null);
        if (password != null && !TextUtils.isEmpty(password)) {
            return password;
        }
        return null;
    }
    
    /**
     * SharedPreferences returns the default only for an absent key; a key stored with another type
     * throws ClassCastException instead.
     */
    public String getStringValue(String key, String defaultValue) {
        DebugLog.method(7, key, defaultValue);
        return mPrefs.getString(key, defaultValue);
    }
    
    public boolean getBooleanValue(String key, boolean defaultValue) {
        DebugLog.method(7, key, defaultValue);
        return mPrefs.getBoolean(key, defaultValue);
    }
    
    public long getLongValue(String key, long defaultValue) {
        DebugLog.method(7, key, defaultValue);
        return mPrefs.getLong(key, defaultValue);
    }
}
