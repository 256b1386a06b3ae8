package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;

/**
 * What the app config and the user say about the Gimbal services.
 */
public class GimbalUtils {

    /**
     * True when the app config's Gimbal feature is enabled.
     */
    public static boolean isGimbalEnabledInApp() {
        return SmartApplication.sAppCredentials.isGimbalEnabledInApp();
    }

    /**
     * True when the app config's Gimbal feature names an opt-in page the user must accept first.
     */
    public static boolean isUsingCustomOptIn() {
        return SmartApplication.sAppCredentials.isUsingGimbalCustomOptIn();
    }

    /**
     * True when the services should run: Gimbal is enabled in the app and the user has them on, as
     * GimbalManager keeps it. Until the user chooses they are on, unless an opt-in must be
     * accepted first.
     */
    public static boolean shouldGimbalActive(Context context) {
        return isGimbalEnabledInApp() && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.gimbal_enable_preference_key), !isUsingCustomOptIn());
    }
}
