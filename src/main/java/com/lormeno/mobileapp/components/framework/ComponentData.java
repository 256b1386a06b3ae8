package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

/**
 * What a component's REST call works with (its config, the action, the page's and its own
 * values) and what it gave back (the status, the mapped data or the error).
 */
public class ComponentData {
    public ConfigRESTComponent configDataComponent;
    public ConfigRESTAction configDataAction;
    /** The values the page was opened with. */
    public ContentValues pageContentValues;
    public ConfigRESTRequestUrlArgs configDataRequestUrlArgs;
    /** The values the component sends: its fields, or the row acted on. */
    public ContentValues componentContentValues;
    /** The HTTP status of the last call; 0 before one was answered. */
    public int responseStatusCode;
    /** A RESTHttpResponseFromJsonArray for a list page, a RESTHttpResponseFromJsonObject for an item, or null. */
    public Object dataObject;
    /** Null when the last call succeeded. */
    public Error error;

    /**
     * Why a REST call failed: its HTTP status, and the exception when the answer could not be read.
     */
    public static class Error {
        public final int errorCode;
        public final Exception errorException;

        public Error(int errorCode, Exception errorException) {
            this.errorCode = errorCode;
            this.errorException = errorException;
        }
    }
}
