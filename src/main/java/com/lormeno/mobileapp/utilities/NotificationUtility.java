package com.lormeno.mobileapp.utilities;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the app's notifications.
 */
public class NotificationUtility {

    /**
     * Removes the app's notification with that id.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
