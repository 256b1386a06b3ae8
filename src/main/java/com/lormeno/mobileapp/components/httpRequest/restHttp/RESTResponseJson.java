package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * The answer to a REST call: its status and its body, read as JSON.
 */
public class RESTResponseJson {
    public final int responseCode;
    public final String bodyText;

    public RESTResponseJson(MSHttpResponse response) {
        responseCode = response.respCode;
        bodyText = response.bodyText;
    }

    /**
     * The body as a JSONObject or JSONArray (or other JSON value); null for an empty body.
     *
     * @throws JSONException when the body is not JSON.
     */
    public Object getJsonValue() throws JSONException {
        return TextUtils.isEmpty(bodyText) ? null : new JSONTokener(bodyText).nextValue();
    }
}
