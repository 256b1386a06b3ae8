package com.lormeno.mobileapp.config_data.page_config_data;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.DataMappingUtils;

import java.util.Set;

/**
 * Holds one model row so that field values can be looked up by json path.
 */
public class RESTSharableFieldsBase {
	protected ContentValues mReadContentValues;
	protected Set<String> mReadContentValuesKeys;
	public String mTitle = null;

	public RESTSharableFieldsBase() {
	}

	/**
	 * A null row leaves both the values and their key set null.
	 */
	public RESTSharableFieldsBase(ContentValues modelRowResults) {
		if (null != modelRowResults) {
			mReadContentValues = modelRowResults;
			mReadContentValuesKeys = mReadContentValues.keySet();
		}
	}

	/**
	 * Expects a non-null row from the constructor. An exact key match is tried before any suffix
	 * match, so it always wins.
	 */
	protected String getStringValueFromReadContentValues(String jsonPath) {
		String key = DataMappingUtils.removeJsonPathPrefix(jsonPath);

		if (!TextUtils.isEmpty(key)) {
			if (mReadContentValues.containsKey(key)) {
				return mReadContentValues.getAsString(key);
			}

			// Sometimes the jsonPath is not fully qualified.  For example if 
			// found in models, the jsonPath may be "profile.data.email" but in the 
			// fieldMap, it may be "data.email".  This loop handles the case where the 
			// model has a fully qualified jsonPath but maybe the fieldMap does not.
			for (String readKey : mReadContentValuesKeys) {
				// This is a plain string suffix test. When several keys end with key, the first in
				// the set's iteration order is returned.
				if (readKey.endsWith(key)) {
					return mReadContentValues.getAsString(readKey);
				}
			}
		}

		// Never return null; an empty String is returned when no value is found.
		return "";
	}
}
