/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService, which no registry serves in a
 * version the app's Kotlin service fits (it overrides onMessageReceived with a nullable
 * RemoteMessage). It holds only what the app calls: Firebase (here the start command or a test)
 * creates the service and hands it a new token or a message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives push messages and push tokens.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with a newly issued push token; does nothing here.
     */
    public void onNewToken(String token) {
    }

    /**
     * Called with each message received; does nothing here.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
