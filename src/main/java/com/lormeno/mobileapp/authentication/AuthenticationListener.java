package com.lormeno.mobileapp.authentication;

import android.app.Dialog;
import android.view.View;

import org.json.JSONObject;

/**
 * Handles a login module's logins: starts one and takes the answer to one.
 */
public interface AuthenticationListener {

    /**
     * The back office answered a login (result, null when the answer came another way);
     * smartItem is the submit view, or null.
     */
    void onAuthenticationResponse(JSONObject result, View smartItem);

    /**
     * Starts a login that runs in the view, such as an OAuth page; the dialog showing it, if
     * any, is dismissed on success.
     */
    void startAuthentication(Dialog dialog, View smartItem);
}
