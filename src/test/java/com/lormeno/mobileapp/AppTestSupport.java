package com.lormeno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backoffice.BackOfficeServer;

/**
 * Starts the stub back office and the app the way the start command does.
 */
public class AppTestSupport {

	/**
	 * Starts the back office on a free port with the bundled data, and points the app's setting
	 * at it.
	 */
	public static BackOfficeServer startBackOffice() throws Exception {
		BackOfficeServer server = BackOfficeServer.start(0, new File("stubs/backoffice/data"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppConfigUtility.PREF_BACK_OFFICE_URL, "http://127.0.0.1:" + server.getPort()).commit();
		return server;
	}

	/**
	 * Launches the launcher activity with the process-wide singletons of an earlier test cleared,
	 * and waits until its landing module shows.
	 */
	public static SmartModuleActivity launch() throws Exception {
		resetSingletons();
		final SmartModuleActivity activity = Robolectric.buildActivity(SmartModuleActivity.class).setup().get();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.module_container) != null);
		return activity;
	}

	/**
	 * Clears the process-wide singletons that an earlier test in this JVM left.
	 */
	public static void resetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] {LaunchedModules.class, SmartAppCredentials.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		SmartApplication.sAppCredentials = SmartAppCredentials.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * A row from alternating column names and values.
	 */
	public static ContentValues row(String... keyValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			values.put(keyValues[i], keyValues[i + 1]);
		}
		return values;
	}

	/**
	 * Runs the main looper until the condition holds, for at most five seconds.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
