package com.lormeno.mobileapp.utilities.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records data events on the device, beside the module visits that AnalyticsTrackService counts.
 */
public class AnalyticsAgent {
	private static final String PREFS_NAME = "AnalyticsEvents";

	/**
	 * Counts one event of the type for the value, under "type:key=value".
	 */
	public static void logDataEvent(Context context, String eventType, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String name = eventType + ":" + key + "=" + value;
		prefs.edit().putInt(name, prefs.getInt(name, 0) + 1).apply();
	}
}
