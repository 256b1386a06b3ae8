package com.lormeno.mobileapp.utilities.debug;

import android.util.Log;

/**
 * The app's logging facade: each call joins its arguments into one logcat line.
 */
public class DebugLog {
	private static final String TAG = "MobileApp";

	/**
	 * Logs the arguments, joined by spaces, at debug level.
	 */
	public static void d(Object... args) {
		Log.d(TAG, join(args));
	}

	/**
	 * Logs the arguments, joined by spaces, at error level.
	 */
	public static void e(Object... args) {
		Log.e(TAG, join(args));
	}

	/**
	 * Logs an exception with its stack trace at error level.
	 */
	public static void ex(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
	}

	private static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg);
		}
		return sb.toString();
	}
}
