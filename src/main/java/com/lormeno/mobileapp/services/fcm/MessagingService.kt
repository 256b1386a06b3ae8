/*
 * Receives Firebase Cloud Messaging pushes and refreshed tokens and shows each message to the
 * user. onMessageReceived tags eligible messages with their sender, processMessage sorts them into
 * Gimbal or MobileSmith/unknown and extracts the title, text, badge and deeplink, and the result
 * is posted to the main thread for presentMessage. In the foreground a notification is sent,
 * cancelled after NOTIFICATION_DELAY and mirrored by an alert on the active activity; in the
 * background it is only sent. New tokens are saved to preferences and then trigger a back-office
 * registration.
 */
package com.lormeno.mobileapp.services.fcm

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lormeno.mobileapp.AppLifecycleManager
import com.lormeno.mobileapp.SmartApplication
import com.lormeno.mobileapp.components.SmartNotification
import com.lormeno.mobileapp.dialogs.GcmReceivedAlert
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs
import com.lormeno.mobileapp.utilities.NotificationUtility
import com.lormeno.mobileapp.utilities.UriUtils
import com.lormeno.mobileapp.utilities.debug.DebugLog
import org.json.JSONObject

class MessagingService : FirebaseMessagingService() {

    enum class Sender {
        UNKNOWN, MOBILESMITH, GIMBAL
    }

    /**
     * Bound to the main looper, so runnables posted through runOnUiThread run on the UI thread
     * whichever thread delivers the message.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Delegates to the companion registerToken, so the same save-and-register path can also be
        // called from outside the service with any Context.
        registerToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        message?.let {
            // Only messages whose data lacks the SENDER_ID key are handled; one that already
            // carries it is dropped. The message's from value is written under SENDER_ID before
            // processing.
            if (it.data.isNullOrEmpty() || !it.data.containsKey(MobileSmith.SENDER_ID.value)) {
                it.data?.put(MobileSmith.SENDER_ID.value, it.from) //Store the "from" in the data bundle
                processMessage(it)
            }
        }
    }

    private fun processMessage(message: RemoteMessage) {
        message.data?.let { data ->
            val from = message.from ?: ""
            // The sender is decided from data keys alone; from is only logged.
            val sender = determineSender(from, message.data)
            val appName = SmartApplication.getAppName() ?: ""
            DebugLog.d("Notification source $sender | $data | ${message.notification}")
            var title = ""
            var msg = ""
            var badge: String? = null
            var deeplink: String? = null

            when (sender) {
                Sender.MOBILESMITH, Sender.UNKNOWN -> {
                    DebugLog.d("Notification source $sender | $data | ${message.notification}")
                    title = appName
                    msg = data[MobileSmith.MESSAGE.value] ?: ""
                    // A missing Badge becomes an empty string, while the Gimbal branch leaves
                    // badge null.
                    badge = data[MobileSmith.BADGE.value] ?: ""

                    // Falls back to the notification payload body when the data message text is
                    // absent or empty.
                    if (msg == "") {
                        msg = message.notification?.body ?: ""
                    }

                    //Use the message as deeplink only when it is a valid deeplink URL
                    deeplink = if (UriUtils.isValidDeeplinkUrl(msg)) {
                        msg
                    } else {
                        null
                    }
                }
                Sender.GIMBAL -> {
                    // Gimbal pushes use TL as the title, falling back to the app name, and never
                    // set a badge.
                    title = data[Gimbal.TL.value] ?: appName
                    msg = data[Gimbal.DESC.value] ?: ""
                    val comm = data[Gimbal.COMM.value]
                    if (comm != null) {
                        // If COMM is not valid JSON or has no URL entry, JSONObject throws, the
                        // exception is logged and deeplink stays null.
                        try {
                            val json = JSONObject(comm)
                            deeplink = json.getString(Gimbal.URL.value) ?: ""
                        } catch (e: Exception) {
                            DebugLog.ex(e)
                        }
                    }
                }
            }

            DebugLog.d("title = $title", "message = $msg", "badge = $badge", "deeplink = $deeplink", "foreground = ${AppLifecycleManager.getInstance().isInForeground}")
            // Presentation shows dialogs and posts notifications, so it is posted to the main
            // looper instead of running on the thread that delivered the message.
            runOnUiThread(Runnable { presentMessage(title, msg, badge, deeplink) })
        }
    }

    /**
     * Gets the sender id from app configuration data.
     *
     * @return the sender id stored in the application config data.
     */
    private fun getAppConfigGcmSenderId(): String? {
        return AppConfigDataPrefs.getInstance(this)
                .appConfigDataFromPrefs
                .applicationConfigData
                .configData.gcmSenderId
    }

    /**
     * Presents a GCM message to the user.  If the app is in the foreground then an
     * alert dialog opens and the posted notification is cancelled after a delay,
     * otherwise the message is added as a notification.
     *
     * @param title
     * The message title
     * @param message
     * The message text
     * @param badge
     * The message badge number
     * @param deeplink
     * The deeplink URL
     */
    internal fun presentMessage(title: String?, message: String?, badge: String?, deeplink: String?) {
        var notificationId: Int

        with(SmartNotification(this)) {
            if (AppLifecycleManager.getInstance().isInForeground) {
                // A zero id is treated as no notification posted, so no cancellation is scheduled;
                // the alert still receives the id.
                notificationId = sendNotification(title, message, badge, deeplink, false)
                if (notificationId != 0) {
                    cancelNotification(notificationId)
                }
                // With no active activity the alert is skipped, but the notification is still
                // cancelled after the delay.
                AppLifecycleManager.getInstance().activeActivity?.run {
                    GcmReceivedAlert(this, title, message, badge, notificationId).showAlert(false)
                }
            } else {
                notificationId = sendNotification(title, message, badge, deeplink, true)
            }
        }
        DebugLog.d("Sent notification = $notificationId")
    }

    private fun determineSender(from: String, data: Map<String, String>): Sender {
        var sender = Sender.UNKNOWN
        if (isGimbalInstantPush(from, data)) {
            sender = Sender.GIMBAL
        } else if (data.containsKey(MobileSmith.MESSAGE.value) && data.containsKey(MobileSmith.MESSAGE.value)) {
            sender = Sender.MOBILESMITH
        }
        return sender
    }

    /**
     * True only when TL, DESC and NT are all present and NT equals VALUE; for example, NT=IC with
     * TL and DESC qualifies, but NT=XY does not.
     */
    private fun isGimbalInstantPush(from: String, data: Map<String, String>): Boolean {
        val gcmSenderId = getAppConfigGcmSenderId()

        //Determine if this is a Gimbal push message
        val isGimbalPush = data.containsKey(Gimbal.TL.value) &&
                data.containsKey(Gimbal.DESC.value) &&
                data.containsKey(Gimbal.NT.value) &&
                Gimbal.VALUE.value == data[Gimbal.NT.value]

        DebugLog.d("from=$from", "gcmSenderId=$gcmSenderId", "isGimbalPush=$isGimbalPush")
        return isGimbalPush
    }

    /**
     * Cancels a notification by ID and delay
     *
     * @param delay
     * Milliseconds to wait before cancelling
     */
    private fun cancelNotification(notificationId: Int, delay: Long = NOTIFICATION_DELAY) {
        val cancelTask = object : Runnable {
            override fun run() {
                NotificationUtility.cancelNotification(this@MessagingService, notificationId)
            }
        }

        // The no-argument Handler binds to the calling thread's looper; reached through
        // presentMessage, that is the main thread, so the cancel runs there after delay
        // milliseconds (1000 by default).
        Handler().postDelayed(cancelTask, delay)
    }

    enum class Gimbal private constructor(val value: String) {
        /**
         * VALUE is not a key but the NT value that marks a Gimbal instant push.
         */
        VALUE("IC"), NT("NT"), TL("TL"), DESC("DESC"), COMM("COMM"), URL("URL")
    }

    enum class MobileSmith(val value: String) {
        /**
         * SENDER_ID is the data key that onMessageReceived fills with the message's from value.
         */
        SENDER_ID("com.mobilesmith.gcm_from"), MESSAGE("Message"), BADGE("Badge")
    }

    private fun runOnUiThread(runnable: Runnable) {
        handler.post(runnable)
    }

    companion object {
        const val NOTIFICATION_DELAY = 1000L

        @JvmStatic
        fun registerToken(context: Context, token: String?) {
            DebugLog.d("FCM_TOKEN received")

            //Persist FCM token to preferences
            AppConfigDataPrefs.getInstance(context).saveGcmToken(token)
            // Runs after the token is saved, including when the token is null.
            SmartApplication.sAppCredentials.registerDeviceToMCDBackOffice(true)
        }
    }
}
