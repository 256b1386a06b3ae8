package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

///
/// The base data of a view: what it shows and where its value comes from.
///
public class ConfigJsonBaseData {

	public static final class ConfigJsonBaseNames {
		public static final String restMapping = "restMapping";
		public static final String delimiter = "delimiter";
		public static final String displayText = "displayText";
		public static final String displayTextSelected = "displayTextSelected";
		public static final String placeholderText = "placeholderText";
		public static final String label = "label";
		public static final String mapping = "mapping";
		public static final String useIcon = "useIcon";
	}

	// json path of the view's value in a REST response, ex: "$.data.title"
	public String mRestMapping;
	// joins the values when the mapping reads an array
	public String mDelimiter;
	// the text shown, and the one shown while the view is selected or toggled on
	public String mDisplayText;
	public String mDisplayTextSelected;
	// shown while the view has no value
	public String mPlaceholderText;
	public String mLabel;
	// the data table column (field name) whose value the view shows, ex: "first_name"
	public String mMapping;
	public boolean mUseIcon;

	/**
	 * A null json leaves every field null; a missing key gives "".
	 */
	public ConfigJsonBaseData(JSONObject json) {
		if (null != json) {
			mRestMapping = json.optString(ConfigJsonBaseNames.restMapping);
			mDelimiter = json.optString(ConfigJsonBaseNames.delimiter);
			mDisplayText = json.optString(ConfigJsonBaseNames.displayText);
			mDisplayTextSelected = json.optString(ConfigJsonBaseNames.displayTextSelected);
			mPlaceholderText = json.optString(ConfigJsonBaseNames.placeholderText);
			mLabel = json.optString(ConfigJsonBaseNames.label);
			mMapping = json.optString(ConfigJsonBaseNames.mapping);
			mUseIcon = json.optBoolean(ConfigJsonBaseNames.useIcon);
		}
	}
}
