package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;

/**
 * Helpers of the field components.
 */
public class ComponentUtilities {

	/**
	 * The image of a classification: the name of the module's class option with that id, or the
	 * value itself when the module has no such option.
	 */
	public static String translateImageClassifications(Context context, String mboid, String dataType, String value) {
		ConfigJsonClassOptionData option = new ClassOptionsTable(context, mboid).queryTableByItemId(value);
		return (option != null) ? option.mName : value;
	}

	/**
	 * The gravity of a theme's text alignment ("left", "center" or "right"; left otherwise),
	 * centred vertically when centerVertical is set.
	 */
	public static int convertTextAlignment(String alignment, boolean centerVertical) {
		int gravity;
		if ("center".equalsIgnoreCase(alignment)) {
			gravity = Gravity.CENTER_HORIZONTAL;
		} else if ("right".equalsIgnoreCase(alignment)) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}
		return gravity | (centerVertical ? Gravity.CENTER_VERTICAL : Gravity.TOP);
	}

	/**
	 * The colour moved by fraction towards white (lighten) or black, alpha kept.
	 */
	public static int changeColor(int color, double fraction, boolean lighten) {
		return Color.argb(Color.alpha(color), shade(Color.red(color), fraction, lighten),
				shade(Color.green(color), fraction, lighten), shade(Color.blue(color), fraction, lighten));
	}

	private static int shade(int channel, double fraction, boolean lighten) {
		return (int) (lighten ? channel + (255 - channel) * fraction : channel * (1 - fraction));
	}
}
