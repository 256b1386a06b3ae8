package com.lormeno.mobileapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

/**
 * Small helpers shared across the app.
 */
public class AppUtility {
	/** The key of a module config JSON that names the module's first view. */
	public static final String ROOT_VIEW = "rootView";
	private static final String DEFAULT_HASH_ALGORITHM = "SHA-256";

	/**
	 * True for a string that is not null and holds more than white space.
	 */
	public static boolean isValidString(String str) {
		return (str != null) && (str.trim().length() > 0);
	}

	/**
	 * True for a list that is not null and not empty.
	 */
	public static boolean isValidArrayList(List<?> list) {
		return (list != null) && !list.isEmpty();
	}

	/**
	 * Returns str repeated count times; "" when count is 0 or less.
	 */
	public static String repeat(String str, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * A module fragment is its module's root when it has no view name, or when the module config
	 * names its view as the root view.
	 */
	public static boolean isModuleRootFragmentDefaultImpl(String viewName, JSONObject moduleConfig) {
		if (TextUtils.isEmpty(viewName)) {
			return true;
		}
		return (moduleConfig != null) && viewName.equals(moduleConfig.optString(ROOT_VIEW));
	}

	/**
	 * True when the device can make phone calls.
	 */
	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Shows the message of the string resource to the user.
	 */
	public static void showError(Context context, int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
	}

	/**
	 * The device's Android id.
	 */
	public static String generateDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The hex digest of text with the named algorithm, SHA-256 when algorithm is null.
	 */
	public static String generateHash(String text, String algorithm) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm != null ? algorithm : DEFAULT_HASH_ALGORITHM);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Sends the activity a press and release of the back key, as the user pressing back does.
	 */
	public static void generateBackButtonEvent(Activity activity) {
		if (activity != null) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/**
	 * The name and id of the calling thread, for logs.
	 */
	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		return "thread=" + thread.getName() + "(" + thread.getId() + ")";
	}
}
