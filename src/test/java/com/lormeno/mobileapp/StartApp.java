package com.lormeno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.ui.views.ToggleComponent;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ralrelix.logging.capture.LogCapture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backoffice.BackOfficeServer;

/**
 * The start command (see README): starts the stub back office, launches the app, optionally opens
 * a module (-Dmodule=id, as from the flyout) or follows a link in the applet shown (-Dlink=url),
 * then runs the steps of -Dsteps (see step) and prints what the screen shows after each. Not part
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = Integer.parseInt(System.getProperty("backoffice.port", "8089"));
		BackOfficeServer server = BackOfficeServer.start(port, new File("stubs/backoffice/data"));
		try {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(AppConfigUtility.PREF_BACK_OFFICE_URL, "http://127.0.0.1:" + server.getPort()).commit();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
			for (String permission : System.getProperty("grant", "").split(",")) {
				if (!permission.isEmpty()) {
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
				}
			}

			SmartModuleActivity activity = AppTestSupport.launch();
			print(activity, "start");
			String module = System.getProperty("module", "");
			if (!module.isEmpty()) {
				activity.openModule(module, true);
				settle();
				print(activity, "module " + module);
			}
			String link = System.getProperty("link", "");
			if (!link.isEmpty()) {
				WebView webView = (WebView) activity.findViewById(R.id.generic_webpage);
				shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
				settle();
				print(activity, "link " + link);
			}
			for (String step : System.getProperty("steps", "").split(";")) {
				if (!step.isEmpty()) {
					step(activity, step.split(":", 2)[0], step.contains(":") ? step.split(":", 2)[1] : "");
					settle();
					print(activity, step);
				}
			}
			String screenshot = System.getProperty("screenshot", "");
			if (!screenshot.isEmpty()) {
				View root = activity.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(new File("target", screenshot))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screenshot: target/" + screenshot);
			}
		} finally {
			server.stop();
		}
	}

	/**
	 * One step of -Dsteps: fill:field=value, press:text, pick:date-or-option, back, print, and the
	 * kinds below; config:key=value (app config's application block, then log capture starts again
	 * as at start), log:text, flush, roll, logs:seconds (waits, then prints the log files);
	 * token:value (a new push token), push:key=value,... (a push message; from= and body= give its
	 * sender and notification body),
	 * messages (prints the notifications and the alert), home (the app goes to the background),
	 * start (the app starts again), fail:count (the next Cellforce posts fail), target:id (is it a
	 * cached beacon or fence).
	 */
	private static void step(SmartModuleActivity activity, String kind, String arg) {
		View root = activity.getWindow().getDecorView();
		switch (kind) {
			case "fill":
				String[] field = arg.split("=", 2);
				((TextView) find(root, field[0], true)).setText(field[1]);
				break;
			case "press":
				View view = find(root, arg, false);
				// a touch on a text reaches the nearest clickable view around it
				while (view != null && !view.isClickable() && view.getParent() instanceof View) {
					view = (View) view.getParent();
				}
				if (view != null) {
					view.performClick();
				} else {
					Menu menu = shadowOf(activity).getOptionsMenu();
					for (int i = 0; menu != null && i < menu.size(); i++) {
						MenuItem item = menu.getItem(i);
						if (arg.equals(String.valueOf(item.getTitle())) || arg.equals(resourceName(item.getItemId()))) {
							activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
						}
					}
				}
				break;
			case "back":
				activity.onBackPressed();
				break;
			case "row":
				// row:text clicks the list row that shows the text, as a tap on it does
				View shown = find(root, arg, false);
				while (shown != null && !(shown.getParent() instanceof AbsListView)) {
					shown = (shown.getParent() instanceof View) ? (View) shown.getParent() : null;
				}
				if (shown != null) {
					AbsListView list = (AbsListView) shown.getParent();
					int position = list.getPositionForView(shown);
					list.performItemClick(shown, position, list.getItemIdAtPosition(position));
				}
				break;
			case "pref":
				// pref:name=value sets that app setting (as text) in the default preferences
				String[] pref = arg.split("=", 2);
				PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(pref[0], pref[1]).commit();
				break;
			case "open":
				// open:id opens that module as from the flyout
				activity.openModule(arg, true);
				break;
			case "wait":
				// wait:ms lets that much time pass on the main looper, so delayed work such as auto refresh runs
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
				break;
			case "write":
				// write:file=source gives file (e.g. a feed the stub serves) the content of source until the run ends
				String[] files = arg.split("=", 2);
				try {
					Path target = Paths.get(files[0]).toAbsolutePath();
					// the content before the first write of the run is the one put back
					if (System.setProperty("startapp.written:" + target, "yes") == null) {
						byte[] old = Files.readAllBytes(target);
						Runtime.getRuntime().addShutdownHook(new Thread(() -> {
							try {
								Files.write(target, old);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}));
					}
					Files.copy(Paths.get(files[1]), target, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				break;
			case "dialog":
				// dialog:button prints the dialog shown, then presses its button with that text
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					StringBuilder text = new StringBuilder();
					describe(dialog.getWindow().getDecorView(), text, "dialog: ");
					System.out.print(text);
					View button = find(dialog.getWindow().getDecorView(), arg, false);
					if (button != null) {
						button.performClick();
					}
				}
				break;
			case "config":
				String[] setting = arg.split("=", 2);
				AppTestSupport.setAppConfig(setting[0], setting[1]);
				SmartApplication.startLogCapture(activity);
				break;
			case "log":
				DebugLog.d(arg);
				break;
			case "flush":
				LogCapture.flush();
				break;
			case "roll":
				LogCapture.roll();
				break;
			case "logs":
				AppTestSupport.printLogFiles(activity, arg.isEmpty() ? 0 : Integer.parseInt(arg));
				break;
			case "pick":
				// the dialog a picker showed: a date (yyyy-MM-dd) is set and confirmed, an option is
				// chosen by its text
				Dialog shownDialog = ShadowDialog.getLatestDialog();
				if (shownDialog instanceof DatePickerDialog) {
					String[] date = arg.split("-");
					((DatePickerDialog) shownDialog).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
					((DatePickerDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				} else if (shownDialog instanceof AlertDialog) {
					CharSequence[] items = shadowOf((AlertDialog) shownDialog).getItems();
					for (int i = 0; items != null && i < items.length; i++) {
						if (arg.contentEquals(items[i])) {
							shadowOf((AlertDialog) shownDialog).clickOnItem(i);
						}
					}
				}
				break;
			case "token":
				org.robolectric.Robolectric.buildService(com.lormeno.mobileapp.services.fcm.MessagingService.class)
						.create().get().onNewToken(arg);
				System.out.println("saved token: "
						+ com.lormeno.mobileapp.managers.GCMManager.getInstance(activity).getGcmToken());
				break;
			case "push":
				java.util.Map<String, String> data = new java.util.HashMap<>();
				for (String entry : arg.split(",")) {
					data.put(entry.split("=", 2)[0], entry.split("=", 2)[1]);
				}
				org.robolectric.Robolectric.buildService(com.lormeno.mobileapp.services.fcm.MessagingService.class)
						.create().get().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(
								data.remove("from"), data, data.remove("body")));
				printMessages(activity);
				break;
			case "messages":
				printMessages(activity);
				break;
			case "home":
				android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
				instrumentation.callActivityOnPause(activity);
				instrumentation.callActivityOnStop(activity);
				break;
			case "start":
				RuntimeEnvironment.getApplication().onCreate();
				break;
			case "fail":
				try {
					java.net.HttpURLConnection conn = com.lormeno.mobileapp.utilities.HttpUtils.getUrlConnection(activity,
							"POST", "/cellforce/fail", AppTestSupport.row("count", arg), null, false, null, null, false, null, false);
					System.out.println(com.lormeno.mobileapp.utilities.HttpUtils.getResponseBody(conn));
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
				break;
			case "picture":
				// picture:file answers the camera intent the app started with that picture file
				ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
				if (request != null) {
					// the camera writes the file that the app's file provider lends it as pictures/<name>
					Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
					try {
						Files.copy(Paths.get(arg), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
					shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
				}
				break;
			case "swipe":
			case "pinch":
				// swipe:view=left|right|up|down slides a finger across the middle of the view;
				// pinch:view=scale,degrees spreads two fingers about its middle that much and turns them
				String[] gesture = arg.split("=", 2);
				View target = find(root, gesture[0], false);
				float cx = target.getWidth() / 2f;
				float cy = target.getHeight() / 2f;
				float r = Math.min(cx, cy) / 2;
				float[][] from;
				float[][] to;
				if (kind.equals("swipe")) {
					int dir = Arrays.asList("left", "right", "up", "down").indexOf(gesture[1]);
					float dx = (dir == 0) ? -cx / 2 : (dir == 1) ? cx / 2 : 0;
					float dy = (dir == 2) ? -cy / 2 : (dir == 3) ? cy / 2 : 0;
					from = new float[][] {{cx - dx, cy - dy}};
					to = new float[][] {{cx + dx, cy + dy}};
				} else {
					String[] pinch = gesture[1].split(",");
					float r2 = r * Float.parseFloat(pinch[0]);
					double turn = Math.toRadians(Double.parseDouble(pinch[1]));
					float dx = (float) (r2 * Math.cos(turn));
					float dy = (float) (r2 * Math.sin(turn));
					from = new float[][] {{cx - r, cy}, {cx + r, cy}};
					to = new float[][] {{cx - dx, cy - dy}, {cx + dx, cy + dy}};
				}
				// a second finger goes down after the first and lifts before it
				int n = from.length;
				MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[n];
				MotionEvent.PointerCoords[][] at = new MotionEvent.PointerCoords[2][n];
				for (int i = 0; i < n; i++) {
					fingers[i] = new MotionEvent.PointerProperties();
					fingers[i].id = i;
					for (int k = 0; k < 2; k++) {
						at[k][i] = new MotionEvent.PointerCoords();
						at[k][i].x = (k == 0 ? from : to)[i][0];
						at[k][i].y = (k == 0 ? from : to)[i][1];
					}
				}
				long t = SystemClock.uptimeMillis();
				int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int[][] events = {{MotionEvent.ACTION_DOWN, 1, 0}, {MotionEvent.ACTION_POINTER_DOWN | second, 2, 0},
						{MotionEvent.ACTION_MOVE, n, 1}, {MotionEvent.ACTION_POINTER_UP | second, 2, 1}, {MotionEvent.ACTION_UP, 1, 1}};
				for (int[] e : events) {
					if (e[1] <= n) {
						target.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], fingers, at[e[2]], 0, 0, 1, 1, 0, 0, 0, 0));
					}
				}
				break;
			case "draw":
				// draw:view prints what the view draws (with Robolectric's legacy graphics: each picture and its matrix)
				View drawn = find(root, arg, false);
				Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
				if (drawn != null) {
					drawn.draw(canvas);
				}
				System.out.println("draw " + arg + ": " + (drawn == null ? "not shown" : shadowOf(canvas).getDescription().replace("\n", "\n  ")));
				break;
			case "target":
				com.lormeno.mobileapp.components.cellforce.CellforceReqTargets targets =
						new com.lormeno.mobileapp.components.cellforce.CellforceReqTargets(activity,
								SmartApplication.sAppCredentials.getCellforceConfigData().mApiKey, "", 0, 0);
				System.out.println("cached targets: beacon " + arg + "=" + targets.isValidBeacon(arg)
						+ ", fence " + arg + "=" + targets.isValidFence(arg));
				break;
			case "oauth":
				// oauth follows the redirect the stub answers to the OAuth page's URL, as a browser
				// would; oauth:url hands that callback URL to the page instead
				try {
					System.out.println("redirect: " + AppTestSupport.followOAuthRedirect(
							(WebView) activity.findViewById(R.id.generic_webpage), arg));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				break;
			case "oauthtoken":
				System.out.println("stored OAuth token: " + AuthenticationManager.getOAuthTokenValue(activity));
				break;
			case "chooser":
				// chooser:camera=file or chooser:gallery=file answers the picture chooser the app
				// started as the camera or the gallery would, with that picture; chooser:none with none
				String[] picture = arg.split("=", 2);
				try {
					AppTestSupport.answerPicture(activity, picture[0], picture.length > 1 ? picture[1] : "");
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				break;
			case "module":
				// module:id.key=value sets that value in the module of the app config, as a new app config would
				String[] module = arg.split("=", 2);
				AppTestSupport.setModuleConfig(module[0].split("\\.", 2)[0], module[0].split("\\.", 2)[1], module[1]);
				break;
			case "location":
				// location:lat,lon[=number street, city, postal code, state, country] makes the platform
				// report that location, and its Geocoder that address there
				String[] place = arg.split("=", 2);
				String[] coordinates = place[0].split(",");
				Address address = null;
				if (place.length > 1) {
					String[] lines = place[1].split(",\\s*");
					address = new Address(Locale.getDefault());
					address.setFeatureName(lines[0].split(" ", 2)[0]);
					address.setThoroughfare(lines[0].split(" ", 2)[1]);
					address.setLocality(lines[1]);
					address.setPostalCode(lines[2]);
					address.setAdminArea(lines[3]);
					address.setCountryName(lines[4]);
				}
				AppTestSupport.setLocation(activity, Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), address);
				break;
			case "longpress":
				// longpress:text long-presses the list row that shows the text
				View pressed = find(root, arg, false);
				while (pressed != null && !(pressed.getParent() instanceof AbsListView)) {
					pressed = (pressed.getParent() instanceof View) ? (View) pressed.getParent() : null;
				}
				if (pressed != null) {
					AbsListView list = (AbsListView) pressed.getParent();
					int position = list.getPositionForView(pressed);
					list.getOnItemLongClickListener().onItemLongClick(list, pressed, position, list.getItemIdAtPosition(position));
				}
				break;
			case "refresh":
				// pulls the REST list shown down, as to refresh it
				SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
				if (swipe != null) {
					swipe.setRefreshing(true);
					ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
				}
				break;
			case "scroll":
				// scrolls the REST list shown to its last row
				ListView scrolled = (ListView) activity.findViewById(android.R.id.list);
				if (scrolled != null) {
					scrolled.setSelection(scrolled.getCount() - 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The shown view with that text, id name, hint, tag or image; for a field, the edit text that
	 * follows a label with that text.
	 */
	private static View find(View view, String name, boolean field) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		boolean named = name.equals(resourceName(view.getId())) || name.equals(String.valueOf(view.getTag()))
				|| (view instanceof ViewInterface && name.equals(((ViewInterface) view).getImageUri()));
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			named |= name.equals(String.valueOf(text.getHint())) || (!field && name.contentEquals(text.getText()));
		}
		if (named && (!field || view instanceof EditText)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (field && child instanceof TextView && !(child instanceof EditText)
						&& name.contentEquals(((TextView) child).getText())) {
					View input = i + 1 < group.getChildCount() ? firstEdit(group.getChildAt(i + 1)) : null;
					if (input != null) {
						return input;
					}
				}
				View found = find(child, name, field);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View firstEdit(View view) {
		if (view instanceof EditText) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstEdit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The app's notifications and the alert shown (push, messages).
	 */
	private static void printMessages(SmartModuleActivity activity) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.app.NotificationManager manager = (android.app.NotificationManager)
				activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
			android.app.Notification notification = shown.getNotification();
			Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
			System.out.println("notification " + shown.getId() + ": " + notification.extras.get(android.app.Notification.EXTRA_TITLE)
					+ " | " + notification.extras.get(android.app.Notification.EXTRA_TEXT) + " | number " + notification.number
					+ " | opens " + opens.getAction() + " " + opens.getDataString());
		}
		android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println("alert: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage());
		}
	}

	private static String resourceName(int id) {
		try {
			return (id >>> 24) != 0 && id != View.NO_ID ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static void settle() throws InterruptedException {
		AppTestSupport.waitUntil(() -> false);
	}

	private static void print(SmartModuleActivity activity, String step) {
		StringBuilder screen = new StringBuilder();
		screen.append("== ").append(step).append(" ==\n");
		screen.append("toolbar: ").append(activity.getSmartToolbar().getToolbar().getTitle())
				.append(activity.getFlyoutMenu() != null && !activity.getFlyoutMenu().isDrawerIndicatorEnabled()
						? " (up arrow)" : " (flyout icon)").append('\n');
		describe(activity.findViewById(R.id.module_container), screen, "content: ");
		describe(activity.getSmartBottomNav(), screen, "bottom nav: ");
		if (ShadowToast.getLatestToast() != null) {
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			screen.append("started: ").append(started.getAction()).append(' ').append(started.getDataString())
					.append(started.hasExtra("sms_body") ? " sms_body=" + started.getStringExtra("sms_body") : "")
					.append('\n');
		}
		System.out.print(screen);
	}

	private static void describe(View view, StringBuilder screen, String label) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// a field's image, and the picture a view shows
		if (view instanceof ViewInterface && !TextUtils.isEmpty(((ViewInterface) view).getImageUri())) {
			screen.append(label).append("image ").append(((ViewInterface) view).getImageUri()).append('\n');
		}
		Drawable picture = (view instanceof ImageView) ? ((ImageView) view).getDrawable() : view.getBackground();
		if (picture instanceof BitmapDrawable) {
			screen.append(label).append("picture ").append(picture.getIntrinsicWidth()).append('x')
					.append(picture.getIntrinsicHeight()).append('\n');
		}
		if (view instanceof WebView) {
			screen.append(label).append("web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof CompoundButton) {
			screen.append(label).append(((TextView) view).getText())
					.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]").append('\n');
		} else if (view instanceof TextView) {
			screen.append(label).append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ToggleComponent) {
			screen.append(label).append(((ToggleComponent) view).getComponentText())
					.append(((ToggleComponent) view).isToggled() ? " [x]" : " [ ]").append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), screen, label);
			}
		}
	}
}
