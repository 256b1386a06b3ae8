package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import rx.Observable;

/**
 * Stand-in for the RxPermissions library (RxJava 1 flavour), which no registry serves in the
 * version the app's code fits. It shows no permission dialog: request(..) answers at once from
 * the permissions the app already holds.
 */
public class RxPermissions {
    private static RxPermissions sSingleton;

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext();
    }

    public static RxPermissions getInstance(Context context) {
        if (sSingleton == null || sSingleton.mContext != context.getApplicationContext()) {
            sSingleton = new RxPermissions(context);
        }
        return sSingleton;
    }

    /**
     * Emits true when every permission is granted, else false, then completes.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
