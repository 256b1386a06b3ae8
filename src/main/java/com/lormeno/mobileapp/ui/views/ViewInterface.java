package com.lormeno.mobileapp.ui.views;

import android.view.View;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * A field component of a screen: it takes a theme, its config and its value, and gives back the
 * value the user left in it.
 */
public interface ViewInterface {
	/** Applies a ConfigJsonThemeData; other objects leave the look as it is. */
	void setTheme(Object theme);

	/** Takes the view config (ConfigRESTView or ConfigJsonBaseData) or the value (String). */
	void setData(Object data);

	void setMetaData(String key, Object metaData);

	/** The meta data under key when it is a String, else null. */
	String getMetaData(String key);

	Object getMetaDataObject(String key);

	String getDataType();

	void setImageUri(String imageUri);

	String getImageUri();

	void setComponentWidth(int width);

	void setComponentHeight(int height);

	int getComponentWidth();

	int getComponentHeight();

	int getPositionX();

	int getPositionY();

	void setActionTriggers(ConfigRESTActionTriggers triggers);

	ConfigRESTActionTriggers getActionTriggers();

	double getThemePositionY();

	void setButtonSelected(boolean isSelected);

	void setComponentEnabled(boolean isEnabled);

	String getMboid();

	void setTranslateClassOptions(boolean isActive);

	void setIconResource(int iconResource);

	String getComponentText();

	String getJumioFieldKey();

	/** Empties the value the component shows. */
	void clear();

	/** The value to store for the component's column. */
	String getData();

	/** False while a required component has no value. */
	boolean dataReady();

	String getPlaceholderText();

	/** The data table column the component shows. */
	String getColumnName();

	ConfigJsonDateRangeData getDateRange();

	void setComponentText(String text);

	void setToggled(boolean isToggled);

	boolean isToggled();

	String getModuleLink();

	/** Toggled for any value but 0. */
	void setToggled(int isToggled);

	void setWebViewListener(WebViewListener listener);

	View getView();

	boolean getWebControls();

	boolean isFixedSize();
}
