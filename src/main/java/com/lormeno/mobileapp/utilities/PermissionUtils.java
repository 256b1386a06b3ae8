package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.widget.Toast;

import com.lormeno.mobileapp.R;

/**
 * Tells the user about permissions.
 */
public class PermissionUtils {

    /**
     * Shows that a permission the module needs was not granted.
     */
    public static void toastPermissionNotGranted(Context context) {
        Toast.makeText(context, R.string.Permission_not_granted, Toast.LENGTH_LONG).show();
    }
}
