/*
 * Turns one JSON response object into flat ContentValues and a lookup of display values for
 * configured views. The constructor stores the whole response text under RESPONSE_JSON_OBJ, then
 * each top-level member under its own name, with objects and arrays kept as their JSON text. For
 * every child view that has a REST mapping, it resolves the mapping through JsonPath, records a
 * DisplayFieldData under the mapping string, and adds the value under the resolved path unless
 * that key already exists. The getters return this state; mReadContentValues is public and
 * returned as the same object, so callers share it.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.jsonPath.JsonPath;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.JSONUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RESTHttpResponseFromJsonObject {
    /**
     * Used without a null check, so a null response object fails in the constructor.
     */
    private JSONObject mContentJO;

    public static final String RESPONSE_JSON_OBJ = "com.mobilesmith.entire_response_json";

    private HashMap<String, DisplayFieldData> mDisplayFieldsHM;

    public ContentValues mReadContentValues;
    private ContentValues mRequestArgsContentValues;

    public RESTHttpResponseFromJsonObject(JSONObject parentJsonObj, ConfigRESTView[] childViews) {
        //start with an empty values
        mReadContentValues = new ContentValues();

        //store the entire response as a root jsonobject entry.
        mContentJO = parentJsonObj;
        // Gives callers the complete response under one fixed key, besides the split-out members.
        mReadContentValues.put(RESPONSE_JSON_OBJ, mContentJO.toString());

        // add all first level member values to the ContentValues,
        // objects and arrays as their JSON text.
        //get all top level names.
        Iterator<String> nameItr = mContentJO.keys();
        if (nameItr != null) {
            while (nameItr.hasNext()) {
                // for each top-level name, store is value to the content value
                // with the name as the key!
                String topLevelName = nameItr.next();
                String strValue = JSONUtility.optStringFromJsonObject(mContentJO, topLevelName);
                if (strValue != null) {
                    mReadContentValues.put(topLevelName, strValue);
                }
                // Later puts replace earlier ones for the same name, so a member holding an object
                // or array ends with that object's or array's JSON text.
                JSONObject jsonObject = mContentJO.optJSONObject(topLevelName);
                if (jsonObject != null) {
                    mReadContentValues.put(topLevelName, jsonObject.toString());
                }
                JSONArray jsonArray = mContentJO.optJSONArray(topLevelName);
                if (jsonArray != null) {
                    mReadContentValues.put(topLevelName, jsonArray.toString());
                }
            }
        }

        mDisplayFieldsHM = new HashMap<String, DisplayFieldData>();
        JsonPath jsonPath = new JsonPath(mContentJO);
        // childViews must be non-null; an empty array yields an empty display map.
        int numChildViews = childViews.length;
        for (int i = 0; i < numChildViews; i++) {
            ConfigBaseAndTheme child = childViews[i];

            String restMapping = child.base.mRestMapping;
            if (AppUtility.isValidString(restMapping)) {
                // A string read is tried first; the array read below runs only when no usable
                // string comes back.
                String strValue = jsonPath.readStringValue(restMapping);

                if (AppUtility.isValidString(strValue)) {
                    // Reports the path the last read actually used, which is stored with the
                    // mapping.
                    String jsonPathUsed = jsonPath.getJsonPath();
                    mDisplayFieldsHM.put(restMapping,
                            new DisplayFieldData(restMapping, jsonPathUsed, strValue));

                    //Add the strValue to content value for future use.
                    if (!TextUtils.isEmpty(jsonPathUsed) && !mReadContentValues.containsKey(jsonPathUsed)) {
                        mReadContentValues.put(jsonPathUsed, strValue);
                    }
                } else {
                    JSONArray jsonArray = jsonPath.readJsonArrayValue(restMapping);
                    if (jsonArray != null) {
                        // Array items are joined into one string using the view's delimiter.
                        strValue = JSONUtility.optStringFromJOArrayWithDelimiter(jsonArray, child.base.mDelimiter);
                        if (AppUtility.isValidString(strValue)) {
                            String jsonPathUsed = jsonPath.getJsonPath();
                            // Two views with the same mapping share one entry; the later view's
                            // data wins.
                            mDisplayFieldsHM.put(restMapping,
                                    new DisplayFieldData(restMapping, jsonPathUsed, strValue));

                            //Add the strValue to content value for future use.
                            if (!TextUtils.isEmpty(jsonPathUsed) && !mReadContentValues.containsKey(jsonPathUsed)) {
                                mReadContentValues.put(jsonPathUsed, strValue);
                            }
                        }
                    }
                }
            }
        }
    }


    public ContentValues getFieldsContentValues() {
        return mReadContentValues;
    }

    public DisplayFieldData getDisplayFieldData(String name) {
        DisplayFieldData data = null;
        // Returns null for an unknown name or when no mapping resolved.
        if (mDisplayFieldsHM != null && mDisplayFieldsHM.size() > 0) {
            data = mDisplayFieldsHM.get(name);
        }
        return data;
    }
}
