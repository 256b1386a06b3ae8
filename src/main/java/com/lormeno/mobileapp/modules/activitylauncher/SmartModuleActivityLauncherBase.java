package com.lormeno.mobileapp.modules.activitylauncher;

import android.content.Intent;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.services.AnalyticsTrackService;

/**
 * A module that starts another app's activity once, when it is first shown, and hears what that
 * activity returns.
 */
public abstract class SmartModuleActivityLauncherBase extends SmartFragmentBase {
    private boolean mActivityStarted = false;

    @Override
    public void onStart() {
        super.onStart();
        if (!mActivityStarted) {
            mActivityStarted = true;
            doActivity();
        }
    }

    /**
     * Starts the activity with the module's arguments.
     */
    protected void doActivity() {
        doActivity(getArguments());
    }

    /**
     * Starts the activity with extras.
     */
    protected abstract void doActivity(Bundle extras);

    /**
     * Gets what the started activity returned.
     */
    protected abstract void activityReturnedData(Intent data);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityReturnedData(data);
    }

    @Override
    protected void logAnalytics() {
        if (mTrackAnalytics && mModuleConfigData != null) {
            AnalyticsTrackService.trackModule(mSmartActivity, mModuleConfigData.dataType, mSelectedMboId);
        }
    }
}
