package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.ColorUtils;

/**
 * A text field component: it shows its value, or lets the user type it when editable.
 */
public class TextComponent extends ViewComponent {
	protected TextView mTextView;
	protected String mDisplayText;
	protected String mDisplayTextSelected;
	/** "left", "center" or "right". */
	protected String mTextAlignment;
	protected int mTextColor = Color.BLACK;
	protected int mTextSelectedColor = Color.BLACK;
	protected int mHorizontalPadding;
	protected int mVerticalPadding;
	protected boolean mEditable;
	private OnClickListener mOnClickListener;

	public TextComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	public TextComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	public TextComponent(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	public TextComponent(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
	}

	public TextComponent(Context pContext, int pX, int pY, int pWidth, int pHeight) {
		super(pContext, null, null, pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/**
	 * An editable component lets the user type its value; set it before setTheme().
	 */
	public void setEditable(boolean pEditable) {
		mEditable = pEditable;
	}

	@Override
	public void setTheme(Object pTheme) {
		if (pTheme instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData theme = (ConfigJsonThemeData) pTheme;
			int color = ColorUtils.parseMCDColor(theme.colorText);
			if (color != 0) {
				mTextColor = color;
			}
			int selected = ColorUtils.parseMCDColor(theme.colorTextSelected);
			mTextSelectedColor = (selected != 0) ? selected : mTextColor;
			mTextAlignment = theme.textAlignment;
		}
		super.setTheme(pTheme);
	}

	/**
	 * Adds the text view (an edit text when editable) the first time, then applies the colour,
	 * padding and alignment.
	 */
	@Override
	protected void initializeComponent() {
		if (mTextView == null) {
			mTextView = mEditable ? new EditText(mContext) : new TextView(mContext);
			addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mTextView.setTextColor(mTextColor);
		mTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		setTextGravity();
	}

	protected void setTextGravity() {
		mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
	}

	/**
	 * A String is the value and is shown; config data gives the display texts, shown (or the
	 * placeholder as a hint when editable).
	 */
	@Override
	protected void updateComponentData(Object pData) {
		if (pData instanceof String) {
			mContentValue = (String) pData;
			setComponentText(mContentValue);
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			mDisplayText = configData.mDisplayText;
			mDisplayTextSelected = configData.mDisplayTextSelected;
			if (mEditable) {
				if (mTextView == null) {
					initializeComponent();
				}
				mTextView.setHint(configData.mPlaceholderText);
			} else {
				setComponentText(getDisplayTextFromData(configData));
			}
		}
	}

	/**
	 * The display text, else the placeholder.
	 */
	protected String getDisplayTextFromData(ConfigJsonBaseData pConfigData) {
		return !TextUtils.isEmpty(pConfigData.mDisplayText) ? pConfigData.mDisplayText : pConfigData.mPlaceholderText;
	}

	@Override
	public void setComponentText(String pText) {
		if (mTextView == null) {
			initializeComponent();
		}
		mTextView.setText(pText == null ? "" : pText);
	}

	@Override
	public String getComponentText() {
		return (mTextView != null) ? mTextView.getText().toString() : mContentValue;
	}

	/**
	 * What the user typed when editable, else the value.
	 */
	@Override
	public String getData() {
		return (mEditable && mTextView != null) ? mTextView.getText().toString() : mContentValue;
	}

	@Override
	public void clear() {
		super.clear();
		if (mTextView != null) {
			mTextView.setText("");
		}
	}

	@Override
	public void setComponentEnabled(boolean pIsEnabled) {
		super.setComponentEnabled(pIsEnabled);
		if (mTextView != null) {
			mTextView.setEnabled(pIsEnabled);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener pListener) {
		mOnClickListener = pListener;
		super.setOnClickListener(pListener);
	}

	/**
	 * Gives clicks back to the listener set last.
	 */
	protected void resetOnClickListener() {
		super.setOnClickListener(mOnClickListener);
	}

	/**
	 * Stops clicks reaching the listener, which is kept for resetOnClickListener().
	 */
	protected void removeOnClickListener() {
		super.setOnClickListener(null);
		setClickable(false);
	}
}
