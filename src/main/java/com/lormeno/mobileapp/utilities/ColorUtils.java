package com.lormeno.mobileapp.utilities;

import android.graphics.Color;
import android.text.TextUtils;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Reads the colours of the module configs.
 */
public class ColorUtils {

	/**
	 * The colour of "#RRGGBB" or "#AARRGGBB" (the '#' may be left out); 0 (no colour) for empty or
	 * unreadable text.
	 */
	public static int parseMCDColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		String hex = color.trim();
		try {
			return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
		} catch (IllegalArgumentException e) {
			DebugLog.d("not a colour: " + color);
			return 0;
		}
	}
}
