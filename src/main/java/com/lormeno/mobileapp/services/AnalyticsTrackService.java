package com.lormeno.mobileapp.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records analytics events on the device: a count per module type and module.
 */
public class AnalyticsTrackService {
    private static final String PREFS_NAME = "AnalyticsEvents";

    /**
     * Counts one visit of the module under "type:mboId".
     */
    public static void trackModule(Context context, String moduleType, String mboId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = moduleType + ":" + mboId;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
