package com.lormeno.mobileapp.config_data;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base of the config data classes that are read from the module config JSON or from XML.
 */
public class ConfigDataBaseCls {

	public ConfigDataBaseCls() {
	}

	/**
	 * Subclasses read their own members from json; the base holds none of its own.
	 */
	public ConfigDataBaseCls(JSONObject json, boolean addChangeIndex) {
	}

	/**
	 * Returns the value of the attribute name on the parser's current start tag, or null when the
	 * tag lacks it. With trim set, white space around the value is dropped.
	 */
	protected String getStringAttribute(XmlPullParser parser, String name, boolean trim) {
		String value = parser.getAttributeValue(null, name);
		if ((value != null) && trim) {
			value = value.trim();
		}
		return value;
	}
}
