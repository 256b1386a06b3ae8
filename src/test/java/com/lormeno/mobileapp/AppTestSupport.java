package com.lormeno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationPrefs;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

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
		// a phone used by touch: lists keep no selection that scrolls them
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		final SmartModuleActivity activity = Robolectric.buildActivity(SmartModuleActivity.class).setup().get();
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.module_container) != null);
		return activity;
	}

	/**
	 * Clears the process-wide singletons that an earlier test in this JVM left.
	 */
	public static void resetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] {LaunchedModules.class, SmartAppCredentials.class, AppConfigDataPrefs.class,
				AuthenticationPrefs.class, LocationManager.class, EventBus.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		SmartApplication.sAppCredentials = SmartAppCredentials.getInstance(RuntimeEnvironment.getApplication());
		// the file provider keeps the folders it lends, and each test has new ones
		Field lent = FileProvider.class.getDeclaredField("sCache");
		lent.setAccessible(true);
		((Map<?, ?>) lent.get(null)).clear();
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
	 * The first view of that class in the view's tree, or null.
	 */
	public static <T> T findView(View view, Class<T> type) {
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = findView(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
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

	/**
	 * Sets a value in the stored app config's application block, as a new app config would, and
	 * has the app read the config again.
	 */
	public static void setAppConfig(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		AppConfigDataPrefs.getInstance(app).getAppConfigDataFromPrefs();
		SharedPreferences prefs = app.getSharedPreferences("AppConfigDataPrefs", Context.MODE_PRIVATE);
		try {
			JSONObject json = new JSONObject(prefs.getString("app_config_json", null));
			json.getJSONObject("application").getJSONObject("config").put(key, value);
			prefs.edit().putString("app_config_json", json.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		ReflectionHelpers.setStaticField(AppConfigDataPrefs.class, "sInstance", null);
	}

	/**
	 * After waiting that many seconds, prints the log files on the device: those of SDCardFiles
	 * and those Upload keeps for uploading, with their line count and last line.
	 */
	public static void printLogFiles(Context context, int waitSeconds) {
		try {
			Thread.sleep(waitSeconds * 1000L);
			for (File dir : new File[] {new File(Environment.getExternalStorageDirectory(), context.getPackageName()),
					new File(context.getApplicationInfo().dataDir, "debug-logs")}) {
				File[] files = dir.listFiles();
				files = files == null ? new File[0] : files;
				Arrays.sort(files);
				System.out.println("log files in " + dir.getParentFile().getName() + "/" + dir.getName() + ": " + files.length);
				for (File file : files) {
					List<String> lines = Files.readAllLines(file.toPath());
					String last = lines.isEmpty() ? "" : lines.get(lines.size() - 1);
					System.out.println("  " + file.getName() + ": " + lines.size() + " lines"
							+ (last.isEmpty() ? "" : ", last: " + last.substring(0, Math.min(100, last.length()))));
				}
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Drives the OAuth page as a browser would: asks the stub for the URL the web view was given
	 * and hands the redirect it answers (or the callback given instead) to the web view's client.
	 * Returns the URL handed, or null when the stub answered no redirect.
	 */
	public static String followOAuthRedirect(WebView webView, String callback) throws IOException {
		if (callback == null || callback.isEmpty()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
			conn.setInstanceFollowRedirects(false);
			callback = conn.getHeaderField("Location");
			conn.disconnect();
		}
		if (callback != null) {
			shadowOf(webView).getWebViewClient().onPageStarted(webView, callback, null);
		}
		return callback;
	}

	/**
	 * Makes the platform report the location from the GPS, turned on, and the app's Geocoder find
	 * the address (if any) there.
	 */
	public static void setLocation(Context context, double latitude, double longitude, Address address) {
		Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		ShadowLocationManager platform = shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		platform.setLocationEnabled(true);
		platform.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		platform.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
		// the app's one Geocoder, made by its first lookup
		LocationManager.getInstance().getLocationList(context);
		Geocoder geocoder = ReflectionHelpers.getField(LocationManager.getInstance(), "mGeocoder");
		shadowOf(geocoder).setFromLocation(address != null ? Arrays.asList(address) : new ArrayList<Address>());
	}

	/**
	 * Answers the picture chooser (ImageManager.pickPicture) the app started: "camera" writes the
	 * picture file where the camera was asked to, "gallery" answers with a content Uri that reads
	 * it, anything else answers with no picture.
	 */
	public static void answerPicture(Activity activity, String kind, String picture) throws IOException {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent answer = new Intent();
		if (kind.equals("camera")) {
			Files.copy(new File(picture).toPath(), new File(ImageManager.sOutputFileUri.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (kind.equals("gallery")) {
			answer.setData(Uri.parse("content://media/external/images/media/" + Math.abs(picture.hashCode())));
			shadowOf(activity.getContentResolver()).registerInputStreamSupplier(answer.getData(), () -> {
				try {
					return new FileInputStream(picture);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
	}

	/**
	 * Sets a value in the module with that id in the stored app config, as a new app config
	 * would, and has the app read the config again.
	 */
	public static void setModuleConfig(String moduleId, String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		AppConfigDataPrefs.getInstance(app).getAppConfigDataFromPrefs();
		SharedPreferences prefs = app.getSharedPreferences("AppConfigDataPrefs", Context.MODE_PRIVATE);
		try {
			JSONObject json = new JSONObject(prefs.getString("app_config_json", null));
			for (int i = 0; i < json.getJSONArray("modules").length(); i++) {
				JSONObject module = json.getJSONArray("modules").getJSONObject(i);
				if (moduleId.equals(module.optString("id"))) {
					module.put(key, value);
				}
			}
			prefs.edit().putString("app_config_json", json.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		ReflectionHelpers.setStaticField(AppConfigDataPrefs.class, "sInstance", null);
	}
}
