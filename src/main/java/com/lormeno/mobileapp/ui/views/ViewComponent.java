package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTView;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the field components: a frame with a background image that takes a theme, its view
 * config and its value. setTheme() builds the component's views (initializeComponent()), setData()
 * hands the config or value to updateComponentData().
 */
public class ViewComponent extends FrameLayout implements ViewInterface {
	protected Context mContext;
	protected String mDataType;
	protected String mMboid;
	protected int mPositionX;
	protected int mPositionY;
	protected int mWidth;
	protected int mHeight;
	/** The height that the theme's height fraction applies to. */
	protected int mContainerHeight;
	protected double mThemePositionY;
	/** True when the component fills its row's width instead of wrapping its content. */
	protected boolean bForceHeightWidth;
	protected boolean mRequired;
	protected String mColumnName;
	protected String mPlaceholderText;
	/** The value the component shows. */
	protected String mContentValue;
	/** The theme's image, shown when an image component has no value. */
	protected String mDefaultBackgroundUrl;
	protected String mImageBackgroundUrl;
	protected String mImageBackgroundSelectedUrl;
	protected String mImageCrop;
	protected int mCornerRadius;
	protected int mBackgroundColor;
	protected int mBackgroundColorSelected;
	protected NetworkImageView mImageView;
	protected ConfigRESTActionTriggers mActionTriggers;
	protected Map<String, Object> mMetaData = new HashMap<>();

	public ViewComponent(Context pContext, String pDataType) {
		this(pContext, pDataType, null, 0, 0);
	}

	/**
	 * @param pDataType What the value is, ex: "url_audio", or the component type.
	 * @param pMboid    The module the value belongs to.
	 */
	public ViewComponent(Context pContext, String pDataType, String pMboid, int pX, int pY) {
		super(pContext);
		mContext = pContext;
		mDataType = pDataType;
		mMboid = pMboid;
		mPositionX = pX;
		mPositionY = pY;
		mContainerHeight = AppConstants.USABLE_HEIGHT;
		init();
	}

	public ViewComponent(Context pContext, AttributeSet pAttributes) {
		this(pContext, pAttributes, 0);
	}

	public ViewComponent(Context pContext, AttributeSet pAttributes, int pDefStyle) {
		super(pContext, pAttributes, pDefStyle);
		mContext = pContext;
		mContainerHeight = AppConstants.USABLE_HEIGHT;
		init();
	}

	/**
	 * Runs once at construction: adds the background image view.
	 */
	protected void init() {
		mImageView = new NetworkImageView(mContext);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the component's views; runs at the end of setTheme().
	 */
	protected void initializeComponent() {
	}

	/**
	 * Hands the config or value to the component.
	 */
	protected void updateComponentData(Object pData) {
		if (pData instanceof String) {
			mContentValue = (String) pData;
		}
	}

	@Override
	public void setTheme(Object pTheme) {
		if (pTheme instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData theme = (ConfigJsonThemeData) pTheme;
			mBackgroundColor = ColorUtils.parseMCDColor(theme.colorBg);
			mBackgroundColorSelected = ColorUtils.parseMCDColor(theme.colorBgSelected);
			mImageBackgroundUrl = !TextUtils.isEmpty(theme.imageBg) ? theme.imageBg : theme.imageBgButton;
			mDefaultBackgroundUrl = mImageBackgroundUrl;
			mImageBackgroundSelectedUrl = theme.imageBgSelected;
			mImageCrop = theme.imageCrop;
			mThemePositionY = theme.positionY;
			setupLayoutParams(theme.width, theme.height);
		} else {
			setupLayoutParams(0, 0);
		}
		if (mBackgroundColor != 0) {
			setupBackground(mBackgroundColor);
		}
		initializeComponent();
		setupImage(mImageBackgroundUrl);
	}

	/**
	 * Sizes the component: width and height are fractions of the usable width and the container
	 * height; 0 fills the row's width (when bForceHeightWidth) or wraps the content.
	 */
	protected void setupLayoutParams(double widthValue, double heightValue) {
		int fill = bForceHeightWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		mWidth = (widthValue > 0) ? (int) (widthValue * AppConstants.USABLE_WIDTH) : fill;
		mHeight = (heightValue > 0) ? (int) (heightValue * mContainerHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
	}

	protected void setupBackground(int pColor) {
		setBackgroundColor(pColor);
	}

	/**
	 * Shows the image; an empty URL clears the image view.
	 */
	protected void setupImage(String pImageUrl) {
		if (mImageView == null) {
			if (TextUtils.isEmpty(pImageUrl)) {
				return;
			}
			mImageView = new NetworkImageView(mContext);
			addView(mImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (TextUtils.isEmpty(pImageUrl)) {
			mImageView.setImageDrawable(null);
		} else {
			mImageView.loadImage(pImageUrl, mCornerRadius, null);
		}
		positionImage();
	}

	protected void positionImage() {
		mImageView.resizeImage(mImageCrop);
	}

	/**
	 * A ConfigRESTView gives the column, the placeholder, whether a value is required, and the
	 * options and date mask as meta data; its base data then goes to updateComponentData().
	 */
	@Override
	public void setData(Object pData) {
		if (pData instanceof ConfigRESTView) {
			ConfigRESTView view = (ConfigRESTView) pData;
			mRequired = view.required;
			mColumnName = view.base.mMapping;
			mPlaceholderText = view.base.mPlaceholderText;
			if (view.options != null) {
				setMetaData("options", view.options);
			}
			if (!TextUtils.isEmpty(view.formatDateTime)) {
				setMetaData("formatDateTime", view.formatDateTime);
			}
			pData = view.base;
		}
		updateComponentData(pData);
	}

	@Override
	public void setMetaData(String pKey, Object pMetaData) {
		DebugLog.method(7, pKey, pMetaData);
		mMetaData.put(pKey, pMetaData);
	}

	@Override
	public String getMetaData(String pKey) {
		Object value = getMetaDataObject(pKey);
		return (value instanceof String) ? (String) value : null;
	}

	@Override
	public Object getMetaDataObject(String pKey) {
		return mMetaData.get(pKey);
	}

	@Override
	public String getDataType() {
		return mDataType;
	}

	@Override
	public void setImageUri(String pImageUri) {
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
		setSelected(pIsSelected);
	}

	@Override
	public void setComponentEnabled(boolean pIsEnabled) {
		setEnabled(pIsEnabled);
	}

	@Override
	public String getMboid() {
		return mMboid;
	}

	/**
	 * The field components show no class options.
	 */
	@Override
	public void setTranslateClassOptions(boolean pIsActive) {
	}

	/**
	 * Only navigation items show an icon.
	 */
	@Override
	public void setIconResource(int pIconResource) {
	}

	@Override
	public String getComponentText() {
		return mContentValue;
	}

	/**
	 * No field is read by an identity scanner.
	 */
	@Override
	public String getJumioFieldKey() {
		return null;
	}

	@Override
	public void clear() {
		mContentValue = null;
	}

	/**
	 * True when the component shows a value or an image that clear() would remove.
	 */
	protected boolean needsClear() {
		return mContentValue != null || !TextUtils.isEmpty(mImageBackgroundUrl);
	}

	@Override
	public String getData() {
		return mContentValue;
	}

	@Override
	public boolean dataReady() {
		return !mRequired || !TextUtils.isEmpty(getData());
	}

	@Override
	public String getPlaceholderText() {
		return mPlaceholderText;
	}

	@Override
	public String getColumnName() {
		return mColumnName;
	}

	@Override
	public ConfigJsonDateRangeData getDateRange() {
		return null;
	}

	@Override
	public void setComponentText(String pText) {
		mContentValue = pText;
	}

	@Override
	public void setToggled(boolean pIsToggled) {
		setSelected(pIsToggled);
	}

	@Override
	public boolean isToggled() {
		return isSelected();
	}

	/**
	 * The field components open no module.
	 */
	@Override
	public String getModuleLink() {
		return null;
	}

	@Override
	public void setToggled(int pIsToggled) {
		setToggled(pIsToggled != 0);
	}

	/**
	 * The field components show no web view.
	 */
	@Override
	public void setWebViewListener(WebViewListener pListener) {
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean getWebControls() {
		return false;
	}

	@Override
	public boolean isFixedSize() {
		return bForceHeightWidth;
	}
}
