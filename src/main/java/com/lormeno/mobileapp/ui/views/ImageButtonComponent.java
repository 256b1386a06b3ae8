/*
 * An image button for the ViewInterface screen framework. setTheme turns theme data into a size, a
 * background image URL, a tint and a scale type, then loads the image. setupImage fetches that URL
 * through a temporary NetworkImageView and copies the bitmap onto this button when loading
 * succeeds. Metadata is kept in a map that is created on first write. Many of the interface
 * methods here do nothing or return null, false or a fixed value.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Image button component with a themed background image and color.
 */
public class ImageButtonComponent extends AppCompatImageButton implements ViewInterface {
	protected Context mContext;
	protected boolean bForceHeightWidth;
	/**
	 * Zero means no tint: setTheme then sets the background color to 0 instead of applying a color
	 * filter.
	 */
	protected int mBackgroundColor = 0;
	protected int mHeight;
	protected int mWidth;
	protected int mPositionX;
	protected int mPositionY;
	/**
	 * Raw theme fractions, stored as given rather than scaled to pixels.
	 */
	protected double mThemePositionY;
	protected double mThemeHeight;
	protected ConfigRESTActionTriggers mActionTriggers;
	protected Map<String, Object> mMetaData;
	protected String mDisplayText;
	protected String mDataType;
	protected String mMboid;
	/**
	 * The URL that setupImage loads. It is set by setTheme or setImageUri before setupImage runs.
	 */
	protected String mImageBackgroundUrl;
	protected String mImageBackgroundSelectedUrl;

	/**
	 * Constructor: Create a new ImageButtonComponent instance.
	 *
	 * @param pContext The current context.
	 * @param pX       X offset position of the new button.
	 * @param pY       Y offset position of the new button.
	 * @param pWidth   Component width.
	 * @param pHeight  Component height.
	 */
	public ImageButtonComponent(Context pContext, int pX, int pY, int pWidth, int pHeight) {
		// Only the position and size are set here. mDataType and mMboid stay null.
		super(pContext);
		mContext = pContext;
		mPositionX = pX;
		mPositionY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/**
	 * Constructor.
	 *
	 * @param pContext The current context.
	 * @param pAttrSet Attributes set to define look and feel.
	 */
	public ImageButtonComponent(Context pContext, AttributeSet pAttrSet) {
		this(pContext, pAttrSet, 0);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext      The current context.
	 * @param pAttrSet      Attributes set to define look and feel.
	 * @param pDefaultStyle Default style to apply to the component.
	 */
	public ImageButtonComponent(Context pContext, AttributeSet pAttrSet, int pDefaultStyle) {
		super(pContext, pAttrSet, pDefaultStyle);
	}

	/**
	 * Constructor.
	 *
	 * @param pContext The current context.
	 * @param pDataType A data type.
	 */
	public ImageButtonComponent(Context pContext, String pDataType) {
		// Passes zero sizes, so a later setTheme computes a width of 0 whatever fraction the theme
		// gives.
		this(pContext, pDataType, null, 0, 0);
	}

	/**
	 * The last two arguments become the size, not the position. mPositionX and mPositionY stay 0.
	 */
	public ImageButtonComponent(Context pContext, String pDataType, String pMboid, int pWidth, int pHeight) {
		super(pContext);
		mContext = pContext;
		mDataType = pDataType;
		mMboid = pMboid;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public void setTheme(Object pTheme) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTheme()", pTheme, "---");
		}
		if (pTheme instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData themeData = (ConfigJsonThemeData) pTheme;
			// The theme width is a fraction of the current width: with mWidth 400 and a width of
			// 0.5 this gives 200. The result replaces mWidth, so a second call scales the already
			// scaled value.
			int themeWidth = (int) (themeData.width * mWidth);
			setComponentWidth(themeWidth);
			// A positive aspect ratio takes priority over the height fraction. A width of 200 with
			// widthOverHeight 2 gives a height of 100. Otherwise the height is height times
			// mHeight, so 0.25 × 800 gives 200.
			if (themeData.widthOverHeight > 0) {
				setComponentHeight((int) (themeWidth / themeData.widthOverHeight));
			} else {
				setComponentHeight((int) (themeData.height * mHeight));
			}

			// imageBg is used when it is non-empty; otherwise the button-specific imageBgButton is
			// used.
			if (!TextUtils.isEmpty(themeData.imageBg)) {
				mImageBackgroundUrl = themeData.imageBg;
			} else {
				mImageBackgroundUrl = themeData.imageBgButton;
			}
			mImageBackgroundSelectedUrl = themeData.imageBgSelected;
			mThemePositionY = themeData.positionY;
			mThemeHeight = themeData.height;

			// A non-zero color is multiplied over the existing background drawable, which keeps
			// its shape. A zero color replaces the background with color 0.
			mBackgroundColor = ColorUtils.parseMCDColor(themeData.colorBg);
			if (mBackgroundColor != 0) {
				getBackground().setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);
			} else {
				setBackgroundColor(mBackgroundColor);
			}

			if (!TextUtils.isEmpty(themeData.imageCrop)) {
				// Crop values other than these two leave the current scale type unchanged.
				switch (themeData.imageCrop) {
					case "resize_crop_center":
						setScaleType(ImageView.ScaleType.CENTER_CROP);
						break;
					case "resize_fit_center":
						setScaleType(ImageView.ScaleType.FIT_CENTER);
						break;
				}
			}
		}
		// This step and the image load run even when pTheme is not theme data, using whatever URL
		// was already stored.
		setPadding(0, 0, 0, 0);

		setupImage(mImageBackgroundUrl);
	}

	@Override
	public void setData(Object pData) {
		updateComponentData(pData);
	}

	@Override
	public void setMetaData(String pKey, Object pMetaData) {
		DebugLog.method(7, pKey, pMetaData);
		// The map is created on first use. Putting the same key again replaces the earlier value.
		if (mMetaData == null) {
			mMetaData = new HashMap<>();
		}
		mMetaData.put(pKey, pMetaData);
	}

	@Override
	public String getMetaData(String pKey) {
		DebugLog.method(5, pKey);
		String value = null;
		// Values that are not Strings come back as null. Use getMetaDataObject to get the raw
		// object.
		Object object = getMetaDataObject(pKey);
		if (object instanceof String) {
			value = (String) object;
		}
		DebugLog.method(6, value);

		return value;
	}

	@Override
	public Object getMetaDataObject(String pKey) {
		DebugLog.method(5, pKey);
		Object value = null;
		if (mMetaData != null) {
			value = mMetaData.get(pKey);
		}
		DebugLog.method(6, value);

		return value;
	}

	@Override
	public String getDataType() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(7, "getDataType()", mDataType);
		}
		return mDataType;
	}

	@Override
	public void setImageUri(String pImageUri) {
		// The field is assigned first because setupImage reads mImageBackgroundUrl.
		mImageBackgroundUrl = pImageUri;
		setupImage(mImageBackgroundUrl);
	}

	@Override
	public String getImageUri() {
		return mImageBackgroundUrl;
	}

	@Override
	public void setComponentWidth(int pWidth) {
		mWidth = pWidth;
	}

	@Override
	public void setComponentHeight(int pHeight) {
		mHeight = pHeight;
	}

	@Override
	public int getComponentWidth() {
		return mWidth;
	}

	@Override
	public int getComponentHeight() {
		return mHeight;
	}

	@Override
	public int getPositionX() {
		return mPositionX;
	}

	@Override
	public int getPositionY() {
		return mPositionY;
	}

	@Override
	public void setActionTriggers(ConfigRESTActionTriggers pTriggers) {
		mActionTriggers = pTriggers;
	}

	@Override
	public ConfigRESTActionTriggers getActionTriggers() {
		return mActionTriggers;
	}

	@Override
	public double getThemePositionY() {
		return mThemePositionY;
	}

	@Override
	public void setButtonSelected(boolean pIsSelected) {

	}

	@Override
	public void setComponentEnabled(boolean pIsEnabled) {

	}

	@Override
	public String getMboid() {
		return mMboid;
	}

	protected void setupImage(String pImageUrl) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v(7, "setupImage(url)", pImageUrl);
		}
		// A null or empty URL does nothing, and the previously shown bitmap stays.
		if (!TextUtils.isEmpty(mImageBackgroundUrl)) {

			// This view is used only as a loader and is not added to the layout here. Its drawable
			// is read once the load succeeds.
			final NetworkImageView iv = new NetworkImageView(mContext);
			iv.loadImage(mImageBackgroundUrl, 0, new ImageManager.ImageLoadListener() {
				@Override
				public void onSuccess() {
					// Copies the loaded bitmap into this button, so the image shows without the
					// loader view being displayed.
					BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
					setImageBitmap(drawable.getBitmap());
				}

				// A failed load leaves the current image as it is.
				@Override
				public void onError() {
					// do nothing
				}
			});

		}
	}

	@Override
	public void setTranslateClassOptions(boolean pIsActive) {

	}

	@Override
	public void setIconResource(int pIconResource) {

	}

	@Override
	public String getComponentText() {
		return null;
	}

	/**
	 * setData sends all data here. In this class it has no effect unless a subclass overrides it.
	 */
	protected void updateComponentData(Object pData) {

	}

	@Override
	public String getJumioFieldKey() {
		return null;
	}

	@Override
	public void clear() {

	}

	@Override
	public String getData() {
		return null;
	}

	@Override
	public boolean dataReady() {
		// Always reports ready, because this button collects no input.
		return true;
	}

	@Override
	public String getPlaceholderText() {
		return null;
	}

	@Override
	public String getColumnName() {
		return null;
	}

	@Override
	public ConfigJsonDateRangeData getDateRange() {
		return null;
	}

	@Override
	public void setComponentText(String pText) {

	}

	@Override
	public void setToggled(boolean pIsToggled) {

	}

	@Override
	public boolean isToggled() {
		return false;
	}

	@Override
	public String getModuleLink() {
		return null;
	}

	@Override
	public void setToggled(int pIsToggled) {
	}

	@Override
	public void setWebViewListener(WebViewListener pListener) {
	}

	@Override
	public View getView() {
		// The component is itself the Android view.
		return this;
	}

	@Override
	public boolean getWebControls() {
		return false;
	}

	@Override
	public boolean isFixedSize() {
		return false;
	}
}
