package com.lormeno.mobileapp.utilities;

import android.net.Uri;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;

/**
 * Tells the app's own links apart.
 */
public class UriUtils {
    /** The host of an app-block link, as in "&lt;app scheme&gt;://module/&lt;module id&gt;". */
    public static final String APPBLOCK_HOST = "module";

    /**
     * True for a link into one of the app's modules: the app's scheme (the back office package id
     * without dots), the host "module" and a module id.
     */
    public static boolean isValidAppblockUrl(String url) {
        if (TextUtils.isEmpty(url) || SmartApplication.sAppCredentials == null) {
            return false;
        }
        String scheme = SmartApplication.sAppCredentials.getBackOfficeCredentials().appScheme;
        Uri uri = Uri.parse(url);
        return !TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase(uri.getScheme())
                && APPBLOCK_HOST.equals(uri.getHost()) && !TextUtils.isEmpty(uri.getLastPathSegment());
    }

    /**
     * True for a link that a push message can open in the app: an app-block link.
     */
    public static boolean isValidDeeplinkUrl(String url) {
        return isValidAppblockUrl(url);
    }
}
