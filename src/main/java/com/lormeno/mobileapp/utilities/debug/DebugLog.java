package com.lormeno.mobileapp.utilities.debug;

import android.util.Log;

import com.lormeno.mobileapp.BuildConfig;
import com.ralrelix.logging.capture.LogCapture;

/**
 * The app's logging facade: each call joins its arguments into one logcat line. In debug mode
 * the line also goes to the log capture, under the calling class's name.
 */
public class DebugLog {
	private static final String TAG = "MobileApp";

	private static boolean sDebugMode = BuildConfig.DEBUG;

	/**
	 * True in debug mode (the app config's compileMode), where callers log their extra detail.
	 */
	public static boolean isInDebugMode() {
		return sDebugMode;
	}

	/**
	 * Turns debug mode on or off; the app sets it from the app config at start.
	 */
	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	/**
	 * Traces the calling method: level 5 marks its entry, 6 its exit and 7 a plain trace line,
	 * followed by the arguments.
	 */
	public static void method(int level, Object... args) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String mark = (level == 5) ? "+++ " : ((level == 6) ? "--- " : "");
		String line = mark + caller.getClassName() + "." + caller.getMethodName() + "() " + join(args);
		Log.v(TAG, line);
		capture("V", line);
	}

	/**
	 * Logs the arguments, joined by spaces, at verbose level.
	 */
	public static void v(Object... args) {
		Log.v(TAG, join(args));
		capture("V", join(args));
	}

	/**
	 * Logs the arguments, joined by spaces, at debug level.
	 */
	public static void d(Object... args) {
		Log.d(TAG, join(args));
		capture("D", join(args));
	}

	/**
	 * Logs the arguments, joined by spaces, at error level.
	 */
	public static void e(Object... args) {
		Log.e(TAG, join(args));
		capture("E", join(args));
	}

	/**
	 * Logs an exception with its stack trace at error level.
	 */
	public static void ex(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
		capture("E", Log.getStackTraceString(throwable));
	}

	/**
	 * Hands the line to the log capture in debug mode; the logger is the class that called
	 * DebugLog.
	 */
	private static void capture(String level, String line) {
		if (sDebugMode) {
			String caller = new Throwable().getStackTrace()[2].getClassName();
			LogCapture.log(caller.substring(caller.lastIndexOf('.') + 1), level, line);
		}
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
