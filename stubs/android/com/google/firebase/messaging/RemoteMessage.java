/*
 * Stand-in for Firebase Messaging's RemoteMessage (see FirebaseMessagingService): the sender, the
 * data entries and the notification body of one push message.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message.
 */
public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * A message from the sender with a copy of the data entries and, when body is not null, a
     * notification with that body.
     */
    public RemoteMessage(String from, Map<String, String> data, String body) {
        mFrom = from;
        mData = new HashMap<>(data);
        mNotification = (body != null) ? new Notification(body) : null;
    }

    /**
     * The sender.
     */
    public String getFrom() {
        return mFrom;
    }

    /**
     * The data entries; the map can be changed.
     */
    public Map<String, String> getData() {
        return mData;
    }

    /**
     * The notification part, or null when the message has none.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        /**
         * The notification text.
         */
        public String getBody() {
            return mBody;
        }
    }
}
