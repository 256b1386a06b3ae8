/*
 * Reads a gesture's click object and stores the page id it names, prefixed with "page_".
 */
package com.lormeno.mobileapp.config_json;

import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class ConfigJsonGestureData extends ConfigDataBaseCls {

	public static final class ConfigJsonGestureNames {
		public static final String click = "click";
		public static final String pageId = "page_id";
		static final String pageIdStart = "page_";
	}

	public String mPageId;

	ConfigJsonGestureData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		// A missing or non-object click key throws, is logged, and leaves mPageId null; a click
		// without page_id leaves it empty and unprefixed, while "12" becomes "page_12".
		try {
			JSONObject click = json.getJSONObject(ConfigJsonGestureNames.click);
			mPageId = click.optString(ConfigJsonGestureNames.pageId, "");

			if (!TextUtils.isEmpty(mPageId)) {
				// Always prepend "page_" to the given id.
				mPageId = ConfigJsonGestureNames.pageIdStart + mPageId;
			}
		} catch (Exception e) {
			DebugLog.ex(e);
		}
	}
}
