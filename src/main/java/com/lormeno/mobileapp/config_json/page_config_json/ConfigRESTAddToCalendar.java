/*
 * Builds a RESTAddToCalendarData from a JSON object holding the start and end dates, the start and
 * end times and the title of a calendar entry.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTAddToCalendarData;

import org.json.JSONObject;

public class ConfigRESTAddToCalendar extends ConfigDataBaseCls {
	private static final class Names {
		public static final String dateend = "dateend";
		public static final String datestart = "datestart";
		public static final String timeend = "timeend";
		public static final String timestart = "timestart";
		public static final String title = "title";
	}

	public RESTAddToCalendarData config;

	/**
	 * Leaves config null; only the JSON constructor creates it.
	 */
	public ConfigRESTAddToCalendar() {
		
	}
	
	public ConfigRESTAddToCalendar(JSONObject json, boolean addChangeIndex) {
		super(json, addChangeIndex);

		// A null json leaves config null; otherwise each missing key becomes an empty string.
		if (null != json) {
			config = new RESTAddToCalendarData();
			config.mDateEnd = json.optString(Names.dateend);
			config.mDateStart = json.optString(Names.datestart);
			config.mTimeEnd = json.optString(Names.timeend);
			config.mTimeStart = json.optString(Names.timestart);
			config.mTitle = json.optString(Names.title);
		}
	}
}
