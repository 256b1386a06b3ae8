package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Basic image view with option to stretch pixels to fill component bounds.
 */
public class ImageComponent extends ViewComponent {

	/**
	 * Constructor: Create a new view instance.
	 *
	 * @param pContext  The current context.
	 * @param pDataType Data Type of the new view
	 */
	public ImageComponent(Context pContext, String pDataType) {
		super(pContext, pDataType);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 */
	public ImageComponent(Context pContext, AttributeSet pAttributes) {
		super(pContext, pAttributes);
	}

	/**
	 * Constructor: Create a new view instance.
	 *
	 * @param pContext      The current context.
	 * @param pDataType     Data Type of the new view.
	 * @param pMboid        A mobile object id.
	 */
	public ImageComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext, pDataType, pMboid, pX, pY);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext    The current context.
	 * @param pAttributes Attributes.
	 * @param pDefStyle   Default style.
	 */
	public ImageComponent(Context pContext, AttributeSet pAttributes, int pDefStyle) {
		super(pContext, pAttributes, pDefStyle);
	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}
	}

	@Override
	public void setData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setData()", pData, "---");
		}
		// Null or empty data falls back to the theme's default image.
		if (pData == null) {
			setupThemeImage();
		} else if (pData instanceof String) {
			String imageData = (String) pData;
			if (TextUtils.isEmpty(imageData)) {
				setupThemeImage();
			} else {
				super.setData(pData);
			}
		} else {
			super.setData(pData);
		}
		DebugLog.d("mContainerHeight=" + mContainerHeight, "mHeight=" + mHeight);
	}

	/**
	 * If there is no image data, and default theme background was set, use default image.
	 */
	private void setupThemeImage() {
		// see if default background data should be set
		if (!TextUtils.isEmpty(mDefaultBackgroundUrl)) {
			// image component has default data
			super.setData(mDefaultBackgroundUrl);
		} else {
			// Passes "" so the superclass data path still runs when there is no default image.
			super.setData("");
		}
	}

	@Override
	protected void updateComponentData(Object pData) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", pData, "---");
		}
		// Strings become the background URL; config data only resizes when a mapping is set; null
		// shows no image but keeps mImageBackgroundUrl; other types are ignored.
		if (pData instanceof String) {
			// store provided value to be displayed in background
			mImageBackgroundUrl = (String) pData;
			setupImage(mImageBackgroundUrl);
		} else if (pData instanceof ConfigJsonBaseData) {
			ConfigJsonBaseData configData = (ConfigJsonBaseData) pData;
			if (!TextUtils.isEmpty(configData.mMapping)) {
				// resize image to the configured crop
				mImageView.resizeImage(mImageCrop);
			}
		} else if (pData == null) {
			setupImage("");
		}
	}

	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		// clear current image
		if (needsClear() && mImageView != null) {
			// clear default placeholder image
			mImageView.setImageDrawable(null);
		}
		super.clear();
	}
}
