package com.lormeno.mobileapp.ui.views;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayAudioModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.ActionPlayVideoModule;
import com.lormeno.mobileapp.ui.canvas.ViewConstants;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;

import java.util.Calendar;
import java.util.Locale;

/**
 * A button field. Clicked, it plays its value when its data type is url_audio or url_video, offers
 * the "options" meta data (a ConfigRESTDropdown) to choose from, or a date when its data type is
 * text_datetime; the choice becomes its value.
 */
public class ButtonComponent extends TextComponent implements View.OnClickListener {
	private static final String PLAYER_TAG = "ButtonComponentPlayer";

	/** The dates a date picker offers; no config sets one, so it stays null. */
	protected ConfigJsonDateRangeData mDateRange;

	public ButtonComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	public ButtonComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	public ButtonComponent(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public ButtonComponent(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
	}

	@Override
	protected void init() {
		super.init();
		setOnClickListener(this);
	}

	@Override
	protected void setTextGravity() {
		mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
	}

	/**
	 * A String is the value, kept behind the button's text; config data gives the text: its label
	 * when it has one, else getTextFromConfig().
	 */
	@Override
	protected void updateComponentData(Object pData) {
		if (pData instanceof String) {
			mContentValue = (String) pData;
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			String text = getTextFromConfig(configData);
			setComponentText(!TextUtils.isEmpty(configData.mLabel) ? configData.mLabel : text);
		}
	}

	/**
	 * The display text (which also becomes the value), else the placeholder, else the label.
	 */
	protected String getTextFromConfig(ConfigJsonBaseData pConfigData) {
		String text = pConfigData.mDisplayText;
		if (!TextUtils.isEmpty(text)) {
			mContentValue = text;
		} else {
			text = !TextUtils.isEmpty(pConfigData.mPlaceholderText) ? pConfigData.mPlaceholderText : pConfigData.mLabel;
		}
		return text;
	}

	/**
	 * Shows a chosen value: a date value through DateFormatter (with the "formatDateTime" mask
	 * when set), any other as it is.
	 */
	protected void translateDataFormat(String pContent) {
		String text = pContent;
		if (getFieldType() == ViewConstants.FieldType.text_datetime) {
			text = DateFormatter.getDateTimeText(this, pContent);
		}
		mDisplayText = text;
		setComponentText(text);
	}

	public void setText(CharSequence pText) {
		if (mTextView == null) {
			initializeComponent();
		}
		mTextView.setText(pText);
	}

	public void setTextColor(int pColor) {
		if (mTextView == null) {
			initializeComponent();
		}
		mTextView.setTextColor(pColor);
	}

	/**
	 * The chosen option (the "selectedOptionId" meta data) when there is one, else the value.
	 */
	@Override
	public String getData() {
		String selected = getMetaData("selectedOptionId");
		return !TextUtils.isEmpty(selected) ? selected : mContentValue;
	}

	@Override
	public ConfigJsonDateRangeData getDateRange() {
		return mDateRange;
	}

	@Override
	public void clear() {
		mMetaData.remove("selectedOptionId");
		super.clear();
	}

	@Override
	public void onClick(View v) {
		ViewConstants.FieldType fieldType = getFieldType();
		if (fieldType == ViewConstants.FieldType.url_audio || fieldType == ViewConstants.FieldType.url_video) {
			if (!TextUtils.isEmpty(mContentValue)) {
				playMedia(fieldType == ViewConstants.FieldType.url_audio);
			}
		} else if (getMetaDataObject("options") instanceof ConfigRESTDropdown) {
			showOptions((ConfigRESTDropdown) getMetaDataObject("options"));
		} else if (fieldType == ViewConstants.FieldType.text_datetime) {
			showDatePicker();
		}
	}

	/**
	 * Starts the module that hands the value to a player app.
	 */
	private void playMedia(boolean audio) {
		Fragment player;
		Bundle args = new Bundle();
		if (audio) {
			player = new ActionPlayAudioModule();
			args.putString(ActionPlayAudioModule.AUDIO_URI, mContentValue);
		} else {
			player = new ActionPlayVideoModule();
			args.putString(ActionPlayVideoModule.VIDEO_URI, mContentValue);
		}
		player.setArguments(args);
		FragmentActivity activity = (FragmentActivity) mContext;
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag(PLAYER_TAG);
		if (previous != null) {
			activity.getSupportFragmentManager().beginTransaction().remove(previous).commitAllowingStateLoss();
		}
		activity.getSupportFragmentManager().beginTransaction().add(player, PLAYER_TAG).commitAllowingStateLoss();
	}

	private void showOptions(final ConfigRESTDropdown dropdown) {
		String[] labels = new String[dropdown.options.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = dropdown.options[i].label;
		}
		new AlertDialog.Builder(mContext).setItems(labels, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setData(dropdown.options[which].value);
			}
		}).show();
	}

	/**
	 * Offers the date of the value (today when there is none); the date chosen becomes the value
	 * as yyyy-MM-dd.
	 */
	private void showDatePicker() {
		Calendar date = DateFormatter.getCalendarFromString(getData());
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				setData(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}

	private ViewConstants.FieldType getFieldType() {
		try {
			return ViewConstants.FieldType.valueOf(mDataType);
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}
}
