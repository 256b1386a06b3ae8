package com.lormeno.mobileapp.managers;

import android.content.Context;

import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * Gives the push token that the messaging service saved.
 */
public class GCMManager {
    private static GCMManager sInstance;

    private Context mContext;

    private GCMManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the manager of the app that context belongs to.
     */
    public static synchronized GCMManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GCMManager(context);
        }
        return sInstance;
    }

    /**
     * The saved push token, or null before one has been received.
     */
    public String getGcmToken() {
        return AppConfigDataPrefs.getInstance(mContext).getGcmToken();
    }
}
