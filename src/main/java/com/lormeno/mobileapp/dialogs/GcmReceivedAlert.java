package com.lormeno.mobileapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.NotificationUtility;
import com.lormeno.mobileapp.utilities.UriUtils;

/**
 * The alert that shows a push message over the activity the user sees. When the message is a
 * deep link, its button opens it.
 */
public class GcmReceivedAlert {
    private Activity mActivity;
    private String mTitle;
    private String mMessage;
    private int mNotificationId;

    /**
     * @param notificationId the message's notification, removed when the alert is answered; 0
     * for none.
     */
    public GcmReceivedAlert(Activity activity, String title, String message, String badge, int notificationId) {
        mActivity = activity;
        mTitle = title;
        mMessage = message;
        mNotificationId = notificationId;
    }

    /**
     * Shows the alert; cancelable lets back or a touch outside close it.
     */
    public void showAlert(boolean cancelable) {
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mNotificationId != 0) {
                            NotificationUtility.cancelNotification(mActivity, mNotificationId);
                        }
                        if (UriUtils.isValidDeeplinkUrl(mMessage)) {
                            openDeepLink(Uri.parse(mMessage));
                        }
                    }
                })
                .show();
    }

    private void openDeepLink(Uri uri) {
        if (mActivity instanceof SmartModuleActivity) {
            ((SmartModuleActivity) mActivity).launchDeepLinkUri(uri);
        } else {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
