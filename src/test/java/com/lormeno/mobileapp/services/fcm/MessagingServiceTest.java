/*
 * Tests MessagingService for background and foreground pushes and for new tokens. setUp starts the
 * stub back office, resets singletons and reruns Application.onCreate, so each test starts from
 * freshly built app state. push() turns key/value pairs into a data message, moves "body" out as
 * the notification body, hands it to a newly created service and runs the main looper so posted
 * work completes. With no activity launched, messages become notifications; with one launched, the
 * message shows as an alert whose button follows the link.
 */
package com.lormeno.mobileapp.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lormeno.mobileapp.AppTestSupport;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.managers.GCMManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
	private BackOfficeServer mServer;
	private Application mApp;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.startBackOffice();
		mApp = RuntimeEnvironment.getApplication();
		// Reset comes before onCreate so onCreate builds the singletons again instead of reusing
		// another test's.
		AppTestSupport.resetSingletons();
		mApp.onCreate();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void backgroundMessagesPostNotifications() throws Exception {
		// The "Badge" value becomes the notification number, checked as 3 at the end.
		push("Message", "Hello there", "Badge", "3");
		// A message that is a deep link opens a view intent with that link as data.
		push("Message", "comlormenodemo://module/calls");
		push("body", "Only a body");
		// TL and DESC give title and text, and the URL inside the COMM JSON becomes the view
		// intent's data.
		push("TL", "Spring sale", "DESC", "20% off", "NT", "IC", "COMM", "{\"URL\":\"https://example.com/sale\"}");
		// Unparseable COMM JSON still posts the notification, falling back to a main intent with
		// no data.
		push("TL", "Broken", "DESC", "bad comm", "NT", "IC", "COMM", "{oops");

		List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
		String[][] expected = {
				{"Mobile App", "Hello there", Intent.ACTION_MAIN, null},
				{"Mobile App", "comlormenodemo://module/calls", Intent.ACTION_VIEW, "comlormenodemo://module/calls"},
				{"Mobile App", "Only a body", Intent.ACTION_MAIN, null},
				{"Spring sale", "20% off", Intent.ACTION_VIEW, "https://example.com/sale"},
				{"Broken", "bad comm", Intent.ACTION_MAIN, null},
		};
		// One notification per push, in push order, so index i matches the i-th push.
		assertEquals(expected.length, shown.size());
		for (int i = 0; i < expected.length; i++) {
			Notification notification = shown.get(i);
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(expected[i][0], notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(expected[i][1], notification.extras.getString(Notification.EXTRA_TEXT));
			// The message text doubles as the assertion message to tell the rows apart on failure.
			assertEquals(expected[i][1], expected[i][2], opens.getAction());
			assertEquals(expected[i][1], expected[i][3], opens.getDataString());
		}
		assertEquals(3, shown.get(0).number);
	}

	@Test
	public void foregroundMessageShowsAlertAndItsButtonFollowsTheLink() throws Exception {
		shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
		shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		SmartModuleActivity activity = AppTestSupport.launch();

		push("Message", "comlormenodemo://module/calls");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Mobile App", shadowOf(alert).getTitle());
		// The foreground message also posts a notification, which is gone after one second of
		// looper time.
		assertEquals(1, notificationManager().getActiveNotifications().length);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, notificationManager().getActiveNotifications().length);

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing the alert's positive button follows the link to the module whose toolbar reads
		// "Call us".
		AppTestSupport.waitUntil(() -> "Call us".contentEquals(activity.getSmartToolbar().getToolbar().getTitle()));
		assertEquals("Call us", activity.getSmartToolbar().getToolbar().getTitle());
	}

	@Test
	public void newTokenIsSavedAndRegistersTheDevice() throws Exception {
		// onNewToken is called on a freshly created service, as the platform would after a token
		// change.
		Robolectric.buildService(MessagingService.class).create().get().onNewToken("tok-123");

		assertEquals("tok-123", GCMManager.getInstance(mApp).getGcmToken());
		// The device registration reaches the server later, so the test waits for the first posted
		// device.
		AppTestSupport.waitUntil(() -> !mServer.getDevices().isEmpty());
		JSONObject device = new JSONObject(mServer.getDevices().get(0));
		assertEquals("tok-123", device.getString("deviceId"));
		assertEquals("com.lormeno.demo", device.getJSONObject("application").getString("packageId"));
	}

	private void push(String... keyValues) {
		Map<String, String> data = new HashMap<>();
		// Keys and values alternate; an odd count throws on the missing value.
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		// remove() returns null when no "body" was given, so the key never stays in the data map.
		String body = data.remove("body");
		Robolectric.buildService(MessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("493817265104", data, body));
		// Idling runs what the service posted to the main thread before the test inspects
		// notifications or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notificationManager() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
