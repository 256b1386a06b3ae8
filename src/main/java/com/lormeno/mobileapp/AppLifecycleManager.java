package com.lormeno.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the app's activities: the app is in the foreground while one of them is started, and
 * the active activity is the one resumed last.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static AppLifecycleManager sInstance;

    private final Application mApplication;
    private int mStartedCount;
    private Activity mActiveActivity;

    private AppLifecycleManager(Application application) {
        mApplication = application;
    }

    /**
     * Starts following the activities of the application; a second call for the same application
     * keeps what is known.
     */
    public static void register(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new AppLifecycleManager(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    /**
     * The manager of the running application.
     */
    public static AppLifecycleManager getInstance() {
        return sInstance;
    }

    /**
     * True while one of the app's activities is started.
     */
    public boolean isInForeground() {
        return mStartedCount > 0;
    }

    /**
     * The activity the user sees, or null when none is resumed.
     */
    public Activity getActiveActivity() {
        return mActiveActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActiveActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mActiveActivity == activity) {
            mActiveActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
