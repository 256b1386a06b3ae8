/*
 * Parses a JSON array of field objects into ConfigJsonFieldData entries and turns them into
 * database column descriptions. The constructor fills mFieldDataArr once and leaves null slots
 * where an element failed to parse; getColumnInfoArr then skips those slots and uses each
 * remaining field's mColName.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonFieldsData {
	private static final String TAG = "ConfigJsonFieldsData";
	public static final String DefaultColumnType = "TEXT";

	public ConfigJsonFieldData[] mFieldDataArr;

	public ConfigJsonFieldsData(JSONArray fields) {
		mFieldDataArr = null;

		if ((fields != null) && (fields.length() > 0)) {
			int fieldsLen = fields.length();
			mFieldDataArr = new ConfigJsonFieldData[fieldsLen];

			// Slots stay aligned with the JSON indices, so a failure at i leaves index i null
			// rather than shifting later entries.
			for(int i=0; i<fieldsLen; i++) {
				try {
					JSONObject fieldJObj = fields.getJSONObject(i);
					mFieldDataArr[i] = new ConfigJsonFieldData(fieldJObj, false);
				} catch(JSONException exception) {
					String errMsg = String.format("%s: i=%d/%d, ex=%s", TAG,
							i, fieldsLen, exception.getMessage());
					DebugLog.e(errMsg);
				}
			}
		}
	}

	/**
	 * Returns null when there are no fields. Columns keep the order of the fields array, less the
	 * fields that failed to parse, and every one is typed TEXT.
	 */
	public ColumnInfo[] getColumnInfoArr() {
		ColumnInfo[] colInfoArr = null;

		if ((mFieldDataArr != null) && (mFieldDataArr.length > 0)) {
			colInfoArr = new ColumnInfo[mFieldDataArr.length];
			int colCount = 0;

			for(int i=0; i<mFieldDataArr.length; i++) {
				if (mFieldDataArr[i] != null) {
					colInfoArr[colCount++] = new ColumnInfo(mFieldDataArr[i].mColName, DefaultColumnType);
				}
			}
			// Trims the unused tail left by skipped fields, e.g. 3 fields with one failure give
			// colCount 2 and a 2-element array.
			colInfoArr = Arrays.copyOf(colInfoArr, colCount);
		}

		return colInfoArr;
	}
}
