package com.lormeno.mobileapp.authentication.types;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lormeno.mobileapp.authentication.Authentication;
import com.lormeno.mobileapp.authentication.AuthenticationPrefs;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * A login whose user name and password the back office checks: on success the token it answers
 * is stored, the user is told and the login is left; on failure the stored credentials and
 * token are cleared.
 */
public class BasicAuthentication extends Authentication {

    public BasicAuthentication(Activity activity, OnModuleLoaderStateChange module, boolean isFromSplash,
                               boolean fromSyncService, String tokenKey) {
        super(activity, module, isFromSplash, fromSyncService, tokenKey);
    }

    @Override
    public void onAuthenticationResponse(JSONObject result, View smartItem) {
        super.onAuthenticationResponse(result, smartItem);
        String token = mResponseData.getToken(mTokenKey);
        DebugLog.d("status=" + mResponseData.status);
        if (mResponseData.isSuccess() && !TextUtils.isEmpty(token)) {
            AuthenticationPrefs.getInstance(mActivity).commitAuthToken(token);
            authenticationSuccessful();
            setIsUserAuthModule(false);
            if (bLaunchedFromSplash) {
                launchHomeScreenModule();
            } else {
                popBackStack(true);
            }
        } else {
            AuthenticationPrefs.getInstance(mActivity).commitAuthToken("");
            authenticationFailure();
        }
    }
}
