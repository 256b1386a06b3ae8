package com.lormeno.mobileapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	 * as at start), log:text, flush, roll, logs:seconds (waits, then prints the log files).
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
	 * The shown view with that text, id name, hint or tag; for a field, the edit text that follows
	 * a label with that text.
	 */
	private static View find(View view, String name, boolean field) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		boolean named = name.equals(resourceName(view.getId())) || name.equals(String.valueOf(view.getTag()));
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

	private static String resourceName(int id) {
		try {
			return (id >>> 24) != 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "";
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
		if (view instanceof WebView) {
			screen.append(label).append("web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof CompoundButton) {
			screen.append(label).append(((TextView) view).getText())
					.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]").append('\n');
		} else if (view instanceof TextView) {
			screen.append(label).append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), screen, label);
			}
		}
	}
}
