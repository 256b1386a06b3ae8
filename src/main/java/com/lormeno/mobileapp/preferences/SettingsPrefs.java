package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The app's user settings, kept in the default preferences.
 */
public class SettingsPrefs {
    /** The auto-refresh setting: the seconds between reloads of a feed, as text. */
    private static final String KEY_AUTO_REFRESH_INTERVAL = "auto_refresh_interval";

    /**
     * The auto-refresh interval in milliseconds; 0 (off) when none or no number is set.
     */
    public static long getAutoRefreshIntervalMillis(Context context) {
        String seconds = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_AUTO_REFRESH_INTERVAL, null);
        if (TextUtils.isEmpty(seconds)) {
            return 0;
        }
        try {
            return Long.parseLong(seconds.trim()) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
