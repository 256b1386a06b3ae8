/*
 * Holds a classification id and an item id, read either from the attributes of the current XML
 * parser element or from a JSON object, and renders both as labelled lines in toString.
 */
package com.lormeno.mobileapp.config_data;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CTIConfigData extends ConfigDataBaseCls {
	public static class CTIConfigDataNames {
		public final static String classificationId = "classificationId";
		public final static String itemId = "itemId";
	}

	public static final class CTIConfigXmlNames extends CTIConfigDataNames {
		public static final String xmlTagName = "cti";
	}

	public String mClassificationId;
	public String mCTIItemId;

	public CTIConfigData(XmlPullParser parser) {
		mClassificationId = null;
		mCTIItemId = null;

		mClassificationId = getStringAttribute(parser, CTIConfigXmlNames.classificationId, true);
		mCTIItemId = getStringAttribute(parser, CTIConfigXmlNames.itemId, true);
	}

	/**
	 * A null json leaves both fields null; otherwise a missing key gives an empty string, which
	 * the ".0" check below leaves unchanged.
	 */
	public CTIConfigData(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		mClassificationId = null;
		mCTIItemId = null;

		if (null != json) {
			mClassificationId = json.optString(CTIConfigDataNames.classificationId);
			mCTIItemId = json.optString(CTIConfigDataNames.itemId);

			if (null != mCTIItemId) {
				// Only an exact trailing ".0" is cut, so "10" and "1.05" stay as they are.
				if (mCTIItemId.endsWith(".0")) {
					// Strip a trailing ".0" from the item id, ex: "1.0" becomes "1".
					mCTIItemId = mCTIItemId.substring(0, mCTIItemId.length() - 2);
				}
			}
		}
	}

	public String toString() {
		String toString = "";

		toString = toString + "mClassificationId=" + mClassificationId + "\n";
		toString = toString + "mCTIItemId=" + mCTIItemId + "\n\n";

		return toString;
	}
}
