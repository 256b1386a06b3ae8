package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Button component with a pressed-state background and a disabled overlay.
 */
public class CustomButtonComponent extends TextComponent {
	/**
	 * Backs the isEnabled() override and is set only by setComponentEnabled(), so isEnabled()
	 * reports false until setComponentEnabled(true) has been called.
	 */
	protected boolean mEnabled;
	protected View mOverlayView;
	/**
	 * Amount passed to ComponentUtilities.changeColor to derive the pressed color from
	 * mBackgroundColor when no selected color is configured.
	 */
	public static final double FRACTION = .25;
	/**
	 * ARGB gray drawn on the overlay when the button is disabled; alpha 0x5A is 90 of 255, so
	 * about 35% opaque over the button.
	 */
	public static final int BUTTON_DISABLED_COLOR = 0x5AABABAB;

	/**
	 * Constructor: Create a new CustomButtonComponent instance with a Data Type.
	 *
	 * @param pDataType Data Type of the new view
	 */
	public CustomButtonComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	/**
	 * Constructor: Create a new CustomButtonComponent instance from attributes.
	 *
	 * @param pAttributeSet Attributes.
	 */
	public CustomButtonComponent(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	/**
	 * Constructor: Create a new CustomButtonComponent instance from attributes and a default style.
	 */
	public CustomButtonComponent(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
		super(pContext, pAttributeSet, pDefStyle);
	}

	/**
	 * Constructor: Create a new CustomButtonComponent instance.
	 *
	 * @param pContext The current context.
	 * @param pX       X offset position of the new text component.
	 * @param pY       Y offset position of the new text component.
	 * @param pWidth   Component width.
	 * @param pHeight  Component height.
	 */
	public CustomButtonComponent(Context pContext, int pX, int pY, int pWidth, int pHeight) {
		super(pContext, pX, pY, pWidth, pHeight);
	}

	/**
	 * Creates a new CustomButtonComponent instance.
	 *
	 * @param pContext The current context.
	 * @param pDataType A data type.
	 * @param pMboid     A mobile object id.
	 */
	public CustomButtonComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	/**
	 * Set up view properties and elements.
	 */
	@Override
	protected void initializeComponent() {
		// May run more than once, since updateComponentData() calls it when mTextView is still
		// null.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
		super.initializeComponent();
		// The null check keeps repeated calls from stacking extra overlays.
		if (mOverlayView == null) {
			mOverlayView = new View(mContext);
			FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addView(mOverlayView, overlayLayoutParams);
			// Keeps the overlay above the children added by super.initializeComponent(), so the
			// disabled tint covers text and image.
			bringChildToFront(mOverlayView);
		}
		mOverlayView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		// Every call leaves the overlay transparent, whatever the enabled state was before.
		resetButtonOverlay();
	}

	@Override
	protected void init() {
		// Touch feedback is installed here, so pressed colors work before setComponentEnabled() is
		// ever called.
		bForceHeightWidth = true;
		setupOnTouchListener(true);
	}

	private void resetButtonOverlay() {
		mOverlayView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
	}

	private void setupOnTouchListener(boolean enable) {
		if (enable) {
			// Returning false leaves the event unconsumed, so click listeners still receive it.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					// Hover and move keep the pressed color; every other action, such as up or
					// cancel, restores mBackgroundColor.
					switch (e.getAction()) {
						case MotionEvent.ACTION_HOVER_MOVE:
						case MotionEvent.ACTION_HOVER_ENTER:
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_HOVER_EXIT:
						case MotionEvent.ACTION_DOWN:
							// A selected color of 0 counts as unset, so the pressed color is
							// derived from mBackgroundColor instead.
							if (mBackgroundColorSelected != 0) {
								setupBackground(mBackgroundColorSelected);
							} else {
								setupBackground(ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false));
							}
							break;
						default:
							setupBackground(mBackgroundColor);
							break;
					}
					return false;
				}
			});
		} else {
			setOnTouchListener(null);
		}
	}

	@Override
	protected void setTextGravity() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTextGravity()", "---");
		}
		if (mTextView != null) {
			mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, true));
		}
	}

	@Override
	protected void updateComponentData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", pData, "---");
		}
		if (mTextView == null) {
			initializeComponent();
		}

		String displayText = "";

		// A String goes through setComponentText() and returns; config data writes mTextView
		// directly; null or any other type clears the text to "".
		if (pData instanceof String) {
			setComponentText((String) pData);
			return;
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			displayText = getTextFromConfig(configData);
		}
		mTextView.setText(displayText);
	}

	/**
	 * Falls back to placeholder text when display text is empty; mContentValue changes only for
	 * non-empty display text, so a placeholder never becomes the content value.
	 */
	protected String getTextFromConfig(ConfigJsonBaseData configData) {
		String text = configData.mDisplayText;
		if (TextUtils.isEmpty(text)) {
			text = configData.mPlaceholderText;
		} else {
			mContentValue = configData.mDisplayText;
		}
		return text;
	}

	@Override
	protected void positionImage() {
		mImageView.resizeImage(mImageCrop);
	}

	@Override
	protected String getDisplayTextFromData(ConfigJsonBaseData configData) {
		String displayText = super.getDisplayTextFromData(configData);
		if (TextUtils.isEmpty(displayText)) {
			// Label is the last fallback after the superclass text.
			displayText = configData.mLabel;
		}
		return displayText;
	}

	@Override
	public void setButtonSelected(boolean isSelected) {
		if (isSelected) {
			// A selected color of 0 counts as unset, as on touch.
			setupBackground(mBackgroundColorSelected != 0 ? mBackgroundColorSelected : ComponentUtilities.changeColor(mBackgroundColor, FRACTION, false));
			mTextView.setTextColor(mTextSelectedColor);
			setSelected(true);
		} else {
			setupBackground(mBackgroundColor);
			mTextView.setTextColor(mTextColor);
			setSelected(false);
		}
	}

	@Override
	public void setComponentEnabled(boolean isEnabled) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setEnabled()", isEnabled, "---");
		}
		mEnabled = isEnabled;
		// Disabling also removes touch feedback, so a disabled button shows no pressed color.
		setupOnTouchListener(isEnabled);
		setActive(isEnabled);
		if (isEnabled){
			resetOnClickListener();
		}else{
			removeOnClickListener();
		}
	}

	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * btn_optin_submit is dimmed with view alpha; every other type is tinted through the overlay,
	 * which must already exist.
	 */
	private void setActive(boolean isActive) {
		if (isActive) {

			if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType)) {
				this.setAlpha(1f);
				if (mImageView != null) {
					mImageView.setAlpha(1f);
				}
				if (mTextView != null) {
					mTextView.setAlpha(1f);
				}
			} else {
				resetButtonOverlay();
			}
		} else {

			if (ComponentConstants.ComponentType.btn_optin_submit.name().equalsIgnoreCase(mDataType)) {
				this.setAlpha(0.25f);
				if (mImageView != null) {
					mImageView.setAlpha(0.25f);
				}
				if (mTextView != null) {
					mTextView.setAlpha(0.25f);
				}
			} else {
				mOverlayView.setBackgroundColor(BUTTON_DISABLED_COLOR);
			}
		}
	}

	/**
	 * Intentionally keeps text and state.
	 */
	@Override
	public void clear() {

	}
}
