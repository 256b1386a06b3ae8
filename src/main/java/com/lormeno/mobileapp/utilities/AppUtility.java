package com.lormeno.mobileapp.utilities;

/**
 * Small helpers shared across the app.
 */
public class AppUtility {

	/**
	 * True for a string that is not null and holds more than white space.
	 */
	public static boolean isValidString(String str) {
		return (str != null) && (str.trim().length() > 0);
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
}
