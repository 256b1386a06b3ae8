package com.lormeno.mobileapp.components.gimbal;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Stand-in for the Gimbal proximity SDK's services: the SDK is not part of this build, so turning
 * the services on or off only records it in the app's default preferences, under the settings
 * checkbox's key (R.string.gimbal_enable_preference_key). GimbalUtils.shouldGimbalActive reads it
 * back, and the settings checkbox shows what that says.
 */
public class GimbalManager {

    private static GimbalManager sInstance;

    private final Application mApplication;

    private GimbalManager(Application application) {
        mApplication = application;
    }

    /**
     * The manager of the application's Gimbal services.
     */
    public static synchronized GimbalManager getInstance(Context context, Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new GimbalManager(application);
        }
        return sInstance;
    }

    /**
     * Turns the Gimbal services on.
     */
    public void enableGimbal() {
        setServicesOn(true);
    }

    /**
     * Turns the Gimbal services off.
     */
    public void disableGimbal() {
        setServicesOn(false);
    }

    private void setServicesOn(boolean on) {
        DebugLog.d("Gimbal services on=" + on);
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit()
                .putBoolean(mApplication.getString(R.string.gimbal_enable_preference_key), on).apply();
    }
}
