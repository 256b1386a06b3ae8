package com.lormeno.mobileapp.config_json;

import org.json.JSONObject;

///
/// The look of a view: its size as fractions of its container, its colours and its images.
///
public class ConfigJsonThemeData {

	// fractions of the container's width and height; 0 when absent
	public double width;
	public double height;
	// when above 0, the height follows from the width
	public double widthOverHeight;
	public double positionY;
	public String imageBg;
	public String imageBgButton;
	public String imageBgSelected;
	// "resize_crop_center", "resize_fit_center", or empty to stretch the image
	public String imageCrop;
	public String imageIcon;
	public String imageIconSelected;
	// colours as "#RRGGBB" or "#AARRGGBB"
	public String colorBg;
	public String colorBgSelected;
	public String colorText;
	public String colorTextSelected;
	public String colorPlaceholderText;
	// "left", "center" or "right"
	public String textAlignment;

	/**
	 * A missing key gives 0 or "".
	 */
	public ConfigJsonThemeData(JSONObject json) {
		width = json.optDouble("width", 0);
		height = json.optDouble("height", 0);
		widthOverHeight = json.optDouble("widthOverHeight", 0);
		positionY = json.optDouble("positionY", 0);
		imageBg = json.optString("imageBg");
		imageBgButton = json.optString("imageBgButton");
		imageBgSelected = json.optString("imageBgSelected");
		imageCrop = json.optString("imageCrop");
		imageIcon = json.optString("imageIcon");
		imageIconSelected = json.optString("imageIconSelected");
		colorBg = json.optString("colorBg");
		colorBgSelected = json.optString("colorBgSelected");
		colorText = json.optString("colorText");
		colorTextSelected = json.optString("colorTextSelected");
		colorPlaceholderText = json.optString("colorPlaceholderText");
		textAlignment = json.optString("textAlignment");
	}
}
