package com.lormeno.mobileapp.utilities.debug;

import android.util.Log;

import com.lormeno.mobileapp.BuildConfig;

/**
 * The app's logging facade: each call joins its arguments into one logcat line.
 */
public class DebugLog {
	private static final String TAG = "MobileApp";

	/**
	 * True in a debug build, where callers log their extra detail.
	 */
	public static boolean isInDebugMode() {
		return BuildConfig.DEBUG;
	}

	/**
	 * Traces the calling method: level 5 marks its entry, 6 its exit and 7 a plain trace line,
	 * followed by the arguments.
	 */
	public static void method(int level, Object... args) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String mark = (level == 5) ? "+++ " : ((level == 6) ? "--- " : "");
		Log.v(TAG, mark + caller.getClassName() + "." + caller.getMethodName() + "() " + join(args));
	}

	/**
	 * Logs the arguments, joined by spaces, at verbose level.
	 */
	public static void v(Object... args) {
		Log.v(TAG, join(args));
	}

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
