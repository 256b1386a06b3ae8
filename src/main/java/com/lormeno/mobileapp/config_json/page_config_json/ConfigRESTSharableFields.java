/*
 * Builds a RESTSharableFieldsData from a JSON object holding the caption, description, image, link
 * and title of a sharable item.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTSharableFieldsData;

import org.json.JSONObject;

public class ConfigRESTSharableFields extends ConfigDataBaseCls {
	public static final class Names {
		public static final String caption = "caption";
		public static final String description = "description";
		public static final String image = "image";
		public static final String link = "link";
		public static final String title = "title";
	}

	public RESTSharableFieldsData config;

	/**
	 * Leaves config null; only the JSON constructor creates it.
	 */
	public ConfigRESTSharableFields() {
		
	}

	public ConfigRESTSharableFields(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		// A null json leaves config null; otherwise each absent key is stored as an empty string
		// rather than null.
		if (null != json) {
			config = new RESTSharableFieldsData();
			config.mCaption = json.optString(Names.caption);
			config.mDescription = json.optString(Names.description);
			config.mImage = json.optString(Names.image);
			config.mLink = json.optString(Names.link);
			config.mTitle = json.optString(Names.title);
		}
	}
}
