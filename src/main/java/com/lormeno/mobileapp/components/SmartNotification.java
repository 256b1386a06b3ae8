package com.lormeno.mobileapp.components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Posts the notification of a push message.
 */
public class SmartNotification {
    private static final String CHANNEL_ID = "messages";
    private static int sLastNotificationId;

    private Context mContext;

    public SmartNotification(Context context) {
        mContext = context;
    }

    /**
     * Posts a notification with the title, the text and the badge number; tapping it opens the
     * deep link when there is one, else the app. With alertUser it also sounds, vibrates and
     * lights as the device's defaults say.
     *
     * @return the notification's id, or 0 when the user turned the app's notifications off.
     */
    public int sendNotification(String title, String message, String badge, String deeplink, boolean alertUser) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!manager.areNotificationsEnabled()) {
            DebugLog.d("notifications are off");
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent;
        if (!TextUtils.isEmpty(deeplink)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        } else {
            intent = new Intent(mContext, SmartModuleActivity.class).setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int notificationId = ++sLastNotificationId;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(badge) && TextUtils.isDigitsOnly(badge)) {
            builder.setNumber(Integer.parseInt(badge));
        }
        if (alertUser) {
            builder.setDefaults(Notification.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        manager.notify(notificationId, builder.build());
        return notificationId;
    }
}
