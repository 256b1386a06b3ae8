package com.lormeno.mobileapp.authentication;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The back office's answer to a login: its status, its message, and the token it issued.
 */
public class ResponseJsonData {

    public static final class ResponseJsonNames {
        public static final String status = "status";
        public static final String message = "message";
        public static final String token = "token";
    }

    /** The status of a login that succeeded. */
    public static final String STATUS_SUCCESS = "success";

    /** "success", or "failure" for refused credentials. */
    public String status;
    /** The text the back office gives with a failure. */
    public String message;

    private final JSONObject mJson;

    /**
     * A null answer reads as an empty one.
     */
    public ResponseJsonData(JSONObject json) {
        mJson = (json != null) ? json : new JSONObject();
        status = mJson.optString(ResponseJsonNames.status);
        message = mJson.optString(ResponseJsonNames.message);
    }

    /**
     * True when the back office accepted the credentials.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    /**
     * The token in the answer under tokenKey (the module config's token key), or under "token"
     * when the key is empty; "" when the answer has none.
     */
    public String getToken(String tokenKey) {
        return mJson.optString(TextUtils.isEmpty(tokenKey) ? ResponseJsonNames.token : tokenKey);
    }
}
