/*
 * Base for authentication handlers that receive a server's JSON reply and turn it into app state.
 * The constructor stores the activity, the module listener, launch flags and a token key;
 * onAuthenticationResponse wraps each reply in ResponseJsonData and re-enables the triggering
 * view. Subclass code then calls authenticationSuccessful or authenticationFailure to set the
 * shared bAuthenticated flag, show a toast, and either dismiss mDialog or blank the stored
 * username and password. The helpers for landing-module launch and back-stack popping act only
 * when the activity is of the matching subclass.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class Authentication implements AuthenticationListener {
    protected OnModuleLoaderStateChange mModule;
    protected Activity mActivity;
    protected Dialog mDialog;
    protected String mTokenKey;
    protected boolean bAuthenticated;
    protected ResponseJsonData mResponseData;
    protected boolean bLaunchedFromSplash;
    protected boolean bSyncService;
    
    /**
     * Neither the constructor nor the default startAuthentication assigns mDialog, so it stays
     * null unless set elsewhere, and authenticationSuccessful then skips the dismiss.
     */
    public Authentication(Activity activity, OnModuleLoaderStateChange module, boolean isFromSplash, boolean fromSyncService, String tokenKey) {
        mActivity = activity;
        mModule = module;
        bLaunchedFromSplash = isFromSplash;
        bSyncService = fromSyncService;
        mTokenKey = tokenKey;
    }
    
    public boolean isAuthenticated() {
        return bAuthenticated;
    }
    
    /**
     * This method never sets bAuthenticated; it only re-enables the view, and only while the flag
     * is still false, so an already authenticated handler leaves the view as it is.
     */
    protected void setAuthenticated(View smartItem) {
        DebugLog.method(7, smartItem);
        if (smartItem != null && !isAuthenticated()) {
            // Re-enables the view while the user is not yet authenticated.
            smartItem.setEnabled(true);
        }
    }

    @Override
    public void onAuthenticationResponse(JSONObject result, View smartItem) {
        DebugLog.method(7, result, smartItem);
        // Each reply replaces the previous ResponseJsonData before the view is touched.
        mResponseData = new ResponseJsonData(result);
        setAuthenticated(smartItem);
    }
    
    @Override
    public void startAuthentication(Dialog dialog, View smartItem) {}

    protected void authenticationSuccessful() {
        bAuthenticated = true;
        if (mActivity != null) {
            // Display a Toast letting the user know they were authenticated.
            Toast.makeText(mActivity, R.string.authentication_successful, Toast.LENGTH_SHORT).show();
        }
        if (mDialog != null) {
            // Hides and/or dismisses the dialog if it is/was displayed.
            mDialog.dismiss();
        }
    }

    /**
     * Blank strings are written instead of removing the keys; AuthenticationPrefs.getUsername and
     * getPassword report "" as null, so readers see no credentials.
     */
    protected void authenticationFailure() {
        // Erase user's authentication credentials from the stored preferences.
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(mActivity);
        prefs.commitUsername("");
        prefs.commitPassword("");
        bAuthenticated = false;
        if (mActivity != null) {
            // Display a Toast letting the user know that the authentication failed.
            Toast.makeText(mActivity, R.string.authentication_failure, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void launchHomeScreenModule() {
        DebugLog.method(7);
        // Nothing happens unless the activity is a SmartModuleActivity and a module listener
        // exists; the loader reports its state changes to mModule.
        if (mActivity instanceof SmartModuleActivity && mModule != null) {
            SmartModuleActivity activity = (SmartModuleActivity)mActivity;
            String defaultLandingId = ModuleUtilities.getIdForDefaultLanding(activity);
            ModuleLoader loader = new ModuleLoader(activity);
            loader.setStateChangeListener(mModule);
            loader.start(defaultLandingId, false);
        }
    }
    
    protected void setIsUserAuthModule(boolean isUserAuth) {
        if (mActivity instanceof SmartModuleActivity) {
            ((SmartModuleActivity)mActivity).setIsUserAuthModule(isUserAuth);
        }
    }
    
    protected void popBackStack(boolean generateBackButtonEvent) {
        boolean popped = false;
        // The SmartModuleActivity check comes first, so such an activity uses its own pop logic
        // and never reaches the plain FragmentManager branch.
        if (mActivity instanceof SmartModuleActivity) {
            popped = ((SmartModuleActivity)mActivity).smartPopBackStackImmediate(false);
        } else if (mActivity instanceof FragmentActivity) {
            popped = ((FragmentActivity)mActivity).getSupportFragmentManager().popBackStackImmediate();
        }
        // A synthetic back event is sent only when nothing was popped and the caller asked for
        // one; for an activity of neither type, popped stays false.
        if (!popped && generateBackButtonEvent) {
            AppUtility.generateBackButtonEvent(mActivity);
        }
    }
}
