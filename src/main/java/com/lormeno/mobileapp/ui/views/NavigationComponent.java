/*
 * A navigation menu item: a toggle that shows an icon and a label from an inflated layout.
 * initializeComponent inflates the layout once and binds the image and text views. setTheme
 * supplies the normal and selected icon URLs, and updateComponentData supplies the labels and
 * whether icons are used. setToggled then picks the icon and label for the state, falling back to
 * a drawable resource when no URL icon was loaded.
 */
package com.lormeno.mobileapp.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.widget.NetworkImageView;

public class NavigationComponent extends ToggleComponent {

    /**
     * Icon size relative to component height. For example, a height of 40 gives 52, and 33 gives
     * 42 after the int cast truncates 42.9.
     */
    public static final double DIMENSION_MULTIPLIER			= 1.3;


    protected boolean mUseIcon;
    protected String mImageIcon, mImageIconSelected;
    /**
     * A value of 0 or less means there is no fallback drawable.
     */
    protected int mIconResource;

    private RelativeLayout mRelativeLayout;

    public NavigationComponent(Context context, String mcdType) {
        super(context, mcdType);
    }

    public NavigationComponent(Context context, String mcdType, String mboid, int x, int y) {
        super(context, mcdType, mboid, x, y);
    }

    public NavigationComponent (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Empty on purpose: the views are set up in initializeComponent instead.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "initializeComponent()", "---");

        // The layout is inflated once and only for an Activity context. The text colour is set at
        // the end anyway, so without a layout mTextView must already be set.
        if (mRelativeLayout == null && mContext instanceof Activity) {
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            mRelativeLayout = (RelativeLayout) layoutInflater.inflate (R.layout.navigation_menu_item, null);

            if (mRelativeLayout != null) {
                addView (mRelativeLayout);
            }
        }

        if (mRelativeLayout != null) {
            // The views are bound only once. The min and max bounds come from mHeight at this
            // moment, so a later height change does not resize them.
            if (mImageView == null) {
                mImageView = (NetworkImageView) mRelativeLayout.findViewById (R.id.navigationImageView);
                mImageView.setMinimumWidth ((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMinimumHeight ((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMaxWidth ((int) (mHeight * DIMENSION_MULTIPLIER));
                mImageView.setMaxHeight ((int) (mHeight * DIMENSION_MULTIPLIER));

                // The icon starts empty until setToggled loads one.
                mImageView.setImageDrawable (null);
            }

            if (mTextView == null) {
                mTextView = (TextView) mRelativeLayout.findViewById (R.id.navigationTextView);
                mTextView.setText ("");
            }
        }

        mTextView.setTextColor (mTextColor);
    }

    @Override
    public void setTheme (Object data) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setTheme()", data, "---");

        if (data instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData theme = (ConfigJsonThemeData) data;
            mImageIconSelected = theme.imageIconSelected;
            mImageIcon = theme.imageIcon;
        }

        super.setTheme (data);
    }

    @Override
    protected void updateComponentData (Object data) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "updateComponentData()", data, "---");

        // The parent runs first, and then its labels are overwritten with the config values even
        // when those are empty. mTextView must already be bound by initializeComponent.
        super.updateComponentData (data);

        if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData configData = (ConfigJsonBaseData) data;

            mUseIcon = configData.mUseIcon;
            mDisplayTextSelected = configData.mDisplayTextSelected;
            mDisplayText = configData.mDisplayText;

            mTextView.setText (mDisplayText);
        }
    }


    @Override
    public void setToggled (boolean toggled) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setToggled()", toggled, "---");

        // This stays true unless a URL icon is loaded below, and it decides whether the resource
        // fallback is used.
        boolean missingImage = true;

        mToggled = toggled;

        if (mToggled) {
            if (mUseIcon) {
                if (!TextUtils.isEmpty (mImageIconSelected)) {
                    mImageView.setVisibility (View.VISIBLE);
                    // The selected icon's max height is mHeight, while the unselected branch uses
                    // mHeight times DIMENSION_MULTIPLIER.
                    mImageView.setMaxHeight (mHeight);
                    mImageView.loadImage (mImageIconSelected);
                    missingImage = false;
                }
                else {
                    mImageView.setVisibility (View.GONE);
                }
            }
            else {
                mImageView.setVisibility (View.GONE);
            }

            // The label changes only when the new one is non-empty; otherwise the previous text
            // stays.
            if (!TextUtils.isEmpty (mDisplayTextSelected)) {
                mTextView.setText (mDisplayTextSelected);
            }
        }
        else {

            if (mUseIcon) {
                if (!TextUtils.isEmpty (mImageIcon)) {
                    mImageView.setVisibility (View.VISIBLE);
                    mImageView.setMaxHeight ((int) (mHeight * DIMENSION_MULTIPLIER));
                    mImageView.loadImage (mImageIcon);
                    missingImage = false;
                }
                else {
                    mImageView.setVisibility (View.GONE);
                }
            }
            else {
                mImageView.setVisibility (View.GONE);
            }

            if (!TextUtils.isEmpty (mDisplayText)) {
                mTextView.setText (mDisplayText);
            }
        }

        // Example: toggled on, icons on, mImageIconSelected empty and mIconResource set. The view
        // is hidden above, then shown again here with the resource drawable.
        if (mUseIcon && mIconResource > 0 && missingImage) {
            mImageView.setVisibility (View.VISIBLE);
            mImageView.setImageDrawable (mContext.getResources().getDrawable (mIconResource));
        }

    }

    @Override
    public void setIconResource (int iconResourceId) {
        // The resource is only stored here and takes effect on the next setToggled.
        mIconResource = iconResourceId;
    }

    /**
     * Left empty, so this class applies no layout parameters of its own.
     */
    @Override
    protected void setupLayoutParams(double widthValue, double heightValue) {

    }
}
