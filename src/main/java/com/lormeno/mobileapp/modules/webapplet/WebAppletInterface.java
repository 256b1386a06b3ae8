package com.lormeno.mobileapp.modules.webapplet;

import android.webkit.WebView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 * The object an applet's script reaches as "MOST", tied to the activity and web view that show
 * the applet.
 */
public class WebAppletInterface {
    private final SmartModuleActivity mActivity;
    private final WebView mWebView;

    public WebAppletInterface(SmartModuleActivity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }
}
