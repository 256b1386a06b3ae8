package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * UI component that displays a filled image in the view, from the Asset Picker or a camera capture.
 */
public class ImagePickerButtonComponent extends PickerButtonComponent {
	/**
	 * Constructor: Create a new ImagePickerButtonComponent instance.
	 *
	 * @param pContext  The current context.
	 * @param pDataType Data Type of the new view
	 */
	public ImagePickerButtonComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 */
	public ImagePickerButtonComponent(Context pContext, AttributeSet pAttributes) {
		super(pContext, pAttributes);
	}

	/**
	 * Constructor: Create a new ImagePickerButtonComponent instance.
	 *
	 * @param pContext      The current context.
	 * @param pDataType     Data Type of the new view.
	 * @param pMboid        A mobile object id.
	 */
	public ImagePickerButtonComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 * @param pDefStyle   Default style.
	 */
	public ImagePickerButtonComponent(Context pContext, AttributeSet pAttributes, int pDefStyle) {
		super(pContext, pAttributes, pDefStyle);
	}

	@Override
	protected void init() {
		super.init();
		// Set after super.init(), so this value overrides whatever the superclass chain sets.
		bForceHeightWidth = false;
	}

	@Override
	protected void setupImage(String pImageUrl) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setupImage()", pImageUrl, "---");
		}
		// Corner radius is forced to 0 before the superclass builds the image.
		mCornerRadius = 0;
		super.setupImage(pImageUrl);
		// The label is cleared after the image is set, so a picked image shows without text.
		if (mTextView != null) {
			mTextView.setText(null);
		}
	}

	@Override
	protected void updateComponentData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", pData, "---");
		}
		if (pData instanceof String) {
			// store selected file uri
			mImageBackgroundUrl = (String) pData;
			// Also stored as "selectedImageUri" metadata for readers of the component's metadata.
			setMetaData("selectedImageUri", mImageBackgroundUrl);
			setupImage(mImageBackgroundUrl);
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			// Placeholder config only sets placeholder text; the image is not changed.
			setupPlaceHolderText(configData, mTextView);
		}
	}

	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		// clear current image
		if (mImageView != null) {
			// clear default placeholder image
			mImageView.setImageDrawable(null);
		}
		super.clear();
	}

	@Override
	public boolean dataReady() {
		// Ready when the field is optional or getImageUri() is non-empty.
		return !mRequired || !TextUtils.isEmpty(getImageUri());
	}

	@Override
	protected void positionImage() {
		mImageView.resizeImage(mImageCrop);
	}
}
