/*
 * Wraps a JSON array of sharable field objects as an array of ConfigJsonSharableFieldData built in
 * the constructor.
 */
package com.lormeno.mobileapp.config_json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///
/// Used to hold an array of config_json_sharablefields_data elements.
///
public class ConfigJsonSharableFieldsData {
	private static final String TAG = "ConfigJsonSharableFieldsData";

	public ConfigJsonSharableFieldData[] mSharableFieldDataArr;

	/**
	 * The array stays null for a null or empty input; an element that is not a JSON object leaves
	 * a null slot at its index while later elements still parse.
	 */
	public ConfigJsonSharableFieldsData(JSONArray sharableFields) {
		mSharableFieldDataArr = null;

		if ((sharableFields != null) && (sharableFields.length() > 0)) {
			int sharableFieldsLen = sharableFields.length();
			mSharableFieldDataArr = new ConfigJsonSharableFieldData[sharableFieldsLen];

			for(int i=0; i<sharableFieldsLen; i++) {
				try {
					JSONObject sharableFieldsJObj = sharableFields.getJSONObject(i);
					mSharableFieldDataArr[i] = new ConfigJsonSharableFieldData(sharableFieldsJObj, false);
				} catch(JSONException exception) {
					String errMsg = String.format("%s: i=%d/%d, ex=%s", TAG,
							i, sharableFieldsLen, exception.getMessage());
				}
			}
		}
	}
}
