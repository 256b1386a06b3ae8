/*
 * Opens the phone's dialer with a number already filled in, after asking for the CALL_PHONE
 * permission. The no-argument doActivity() wraps the module config's phone number in a Bundle and
 * passes it to doActivity(Bundle), which reads the tel URI and, on a device with telephony,
 * requests the permission through RxPermissions. When permission is granted, the subscriber starts
 * an ACTION_DIAL intent. When it is refused and the fragment back stack is not empty, it sends a
 * back key press to the activity so the user leaves the module.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

// This module launches the app 'dialer' and presets the phone number to be called
public class ActionCallModule extends SmartModuleActivityLauncherBase
{
    /**
     * Kept in a field so the permission subscriber, which runs later, can still read the URI.
     */
    private String mTelUri;
    public static final String TEL_URI = "telURI";

    @Override
    protected void doActivity()
    {
        Bundle bundle = new Bundle();
        bundle.putString(TEL_URI, mModuleConfigData.phoneNumber);
        doActivity(bundle);
    }

    @Override
    protected void doActivity(Bundle extras)
    {
        if ( extras == null )
            return;

        // getString returns null both when the key is missing and when it is stored with a null
        // value, so the branch below tells the two cases apart.
        mTelUri = extras.getString(TEL_URI);

        if ( mTelUri == null )
        {
            // If the key is missing entirely, fall back to the configured phone number.
            // doActivity() always puts the key, even with a null number, so the second pass
            // returns here and cannot recurse again.
            if ( !extras.containsKey(TEL_URI) )
                doActivity();
            return;
        }

        // On a device without telephony nothing happens: no permission request and no intent.
        if (AppUtility.hasTelephony(mSmartActivity))
        {
            final String permissionName = Manifest.permission.CALL_PHONE;
            DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
            RxPermissions.getInstance(mSmartActivity)
                    .request(permissionName)
                    .subscribe(new Subscriber<Boolean>() {
                                   @Override
                                   public void onCompleted(){}

                                   @Override
                                   public void onError(Throwable e)
                                   {
                                       DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                                   }

                                   @Override
                                   public void onNext(Boolean permissionGranted)
                                   {
                                       if ( permissionGranted )
                                       {
                                           Intent call_intent = new Intent(android.content.Intent.ACTION_DIAL);
                                           // Trims the string so leading or trailing whitespace
                                           // from the config does not end up in the parsed URI.
                                           call_intent.setData(Uri.parse(mTelUri.trim()));
                                           startActivityForResult(call_intent, 0);
                                       }
                                       else
                                       {
                                           DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                           // Sends a back press only when there is a fragment to
                                           // go back to, so the module is not left showing with
                                           // nothing to do.
                                           if ( mSmartActivity.getSupportFragmentManager().getBackStackEntryCount() > 0 )
                                           {
                                               KeyEvent kE = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                                               mSmartActivity.onKeyDown(KeyEvent.KEYCODE_BACK, kE);
                                           }
                                       }
                                   }
                               });
        }
    }

    @Override
    protected void activityReturnedData(Intent data)
    {

    }
}
