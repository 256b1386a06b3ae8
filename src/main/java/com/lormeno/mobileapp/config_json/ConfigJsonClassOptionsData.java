/*
 * Wraps a JSON array of class option objects as an array of ConfigJsonClassOptionData, built once
 * in the constructor. Callers read the count and then fetch entries by index. An element that is
 * not a JSON object is logged and left null in its slot, so getClassOption can return null even
 * for an index in range.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

///
/// Used to hold an array of config_json_classoptions_data elements.
///
public class ConfigJsonClassOptionsData {
	private static final String TAG = "ConfigJsonClassOptionsData";

	public ConfigJsonClassOptionData[] mClassOptionDataArr;

	public ConfigJsonClassOptionsData(JSONArray classOptions) {
		mClassOptionDataArr = null;

		if ((classOptions != null) && (classOptions.length() > 0)) {
			int classOptionsLen = classOptions.length();
			mClassOptionDataArr = new ConfigJsonClassOptionData[classOptionsLen];

			for(int i=0; i<classOptionsLen; i++) {
				try {
					JSONObject classOptionsJObj = classOptions.getJSONObject(i);
					mClassOptionDataArr[i] = new ConfigJsonClassOptionData(classOptionsJObj, false);
				} catch(JSONException exception) {
					String errMsg = String.format("%s: i=%d/%d, ex=%s", TAG,
							i, classOptionsLen, exception.getMessage());
					DebugLog.e(errMsg);
				}
			}
		}
	}

	/**
	 * Returns -1, not 0, when the array was null or empty, so a count loop from zero runs no
	 * times.
	 */
	public int getClassOptionCount() {
		int classOptionCount = -1;

		if (mClassOptionDataArr != null) {
			classOptionCount = mClassOptionDataArr.length;
		}

		return classOptionCount;
	}

	public ConfigJsonClassOptionData getClassOption(int at) {
		ConfigJsonClassOptionData classOptionData = null;

		if ((mClassOptionDataArr != null) && (at < getClassOptionCount())) {
			classOptionData = mClassOptionDataArr[at];
		}

		return classOptionData;
	}
}
