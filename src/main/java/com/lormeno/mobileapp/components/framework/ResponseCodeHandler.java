package com.lormeno.mobileapp.components.framework;

import android.app.Activity;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.net.HttpURLConnection;

/**
 * Tells the user what the status of a REST call means.
 */
public class ResponseCodeHandler {

    /**
     * 201: saved; other 2xx: nothing; 404: not found; anything else (0 when no answer came):
     * the load error.
     */
    public static void processResponseStatusCode(Activity activity, int statusCode) {
        DebugLog.method(7, statusCode);
        int messageResId;
        if (statusCode == HttpURLConnection.HTTP_CREATED) {
            messageResId = R.string.rest_data_saved;
        } else if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
            return;
        } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            messageResId = R.string.rest_data_not_found;
        } else {
            messageResId = R.string.rest_data_load_error;
        }
        if (activity != null) {
            AppUtility.showError(activity, messageResId);
        }
    }
}
