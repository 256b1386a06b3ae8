/*
 * A text component with an on/off state that swaps between normal and selected background images
 * and labels. Config data passed to updateComponentData sets the labels. A String starts a
 * background task that checks, based on mDataType, whether that item is bookmarked or has an
 * active alert, and then toggles the view to the result. setupToggle tells the hosting
 * SmartModuleActivity to show bookmark or alert options and rebuild its menu.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.components.customeralerts.CustomAlertManager;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ToggleComponent extends TextComponent {

    /**
     * Current state, read by isToggled and flipped by toggle.
     */
    protected boolean mToggled;

    public ToggleComponent (Context context, String mcdType) {
        super(context, mcdType);
    }

    public ToggleComponent (Context context, String mcdType, String mboid, int x, int y) {
        super(context, mcdType, mboid, x, y);
    }

    public ToggleComponent (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleComponent (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeComponent () {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "intializeComponent()", "---");

        super.initializeComponent ();

    }

    @Override
    protected void setTextGravity() {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setTextGravity()", "---");

        mTextView.setGravity (ComponentUtilities.convertTextAlignment (mTextAlignment, true));
    }

    @Override
    public void setToggled (boolean toggled) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "setToggled()", toggled, mImageBackgroundSelectedUrl, mImageBackgroundUrl, "---");

        DebugLog.d ("mDisplayTextSelected=" + mDisplayTextSelected, "mDisplayText=" + mDisplayText, "showing text=" + mTextView.getText ());

        mToggled = toggled;
        DebugLog.d (mToggled);

        // Without an image view, setupImage("") is called instead; otherwise the URL for the state
        // is loaded with the corner radius.
        if (mImageView == null) {
            setupImage("");
        }
        else {
            if (mToggled) {
                mImageView.loadImage (mImageBackgroundSelectedUrl, mCornerRadius, null);
            }
            else {
                mImageView.loadImage (mImageBackgroundUrl, mCornerRadius, null);
            }
        }

        if (mTextView != null) {
            String text = mToggled ? mDisplayTextSelected : mDisplayText;
            // A null or empty label shows "" rather than leaving the old text.
            mTextView.setText (TextUtils.isEmpty (text) ? "" : text);
        }
    }

    @Override
    public boolean isToggled () {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "isToggled()", mToggled, "---");

        return mToggled;
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "updateComponentData()", data, "---");

        if (data instanceof String) {
            String content = (String) data;

            if (mDataType != null) {
                // The type is matched by substring, ignoring case, and "bookmark" is checked
                // first. So "UserBookmarks" checks bookmarks, and a type containing both words
                // never checks alerts. Other types ignore the string.
                if (mDataType.toLowerCase ().contains ("bookmark")) {
                    new LoadDataTask ().execute ("bookmark", content);
                }
                else if (mDataType.toLowerCase ().contains ("alert")) {
                    new LoadDataTask ().execute ("alert", content);
                }
            }
        }
        else if(data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData)data;

            // Labels change only when the config display text is non-empty; otherwise the previous
            // mContentValue is shown again.
            if (!TextUtils.isEmpty (baseData.mDisplayText)) {
                mDisplayText = baseData.mDisplayText;
                mContentValue = baseData.mDisplayText;
                mDisplayTextSelected = baseData.mDisplayTextSelected;
            }

            setComponentText (mContentValue);

        }
    }

    protected void toggle() {
        if (DebugLog.isInDebugMode())
            DebugLog.v ("+++", "toggle()", mToggled, "---");

        setToggled (!mToggled);
    }

    private class LoadDataTask extends AsyncTask<String, Void, Boolean > {

        @Override
        protected Boolean doInBackground (String... params) {
            // The result stays false for fewer than two params or an unknown kind.
            Boolean foundData = false;

            if (params.length > 1) {
                String itemGuid = params[1];

                if ("bookmark".equals (params[0])) {
                    // This cast requires mContext to be a SmartModuleActivity, and the lookup runs
                    // off the main thread.
                    SmartBookmarks bookmarks = new SmartBookmarks ((SmartModuleActivity) mContext);
                    foundData = bookmarks.isBookmarked (mMboid, itemGuid);
                }
                else if ("alert".equals (params[0])) {
                    CustomAlertManager manager = CustomAlertManager.getInstance (mContext);
                    foundData = manager.isActiveAlert (mMboid, itemGuid);
                }

            }

            return foundData;
        }

        @Override
        protected void onPostExecute(Boolean exists) {
            // This runs on the main thread, where the views can be updated with the lookup result.
            setToggled(exists);
        }
    }

    public void setupToggle () {
        // Both flags can be set when the type contains both words. Other contexts or empty types
        // do nothing.
        if (mContext instanceof SmartModuleActivity && !TextUtils.isEmpty (mDataType)) {
            SmartModuleActivity activity = (SmartModuleActivity) mContext;

            if ( mDataType.toLowerCase().contains("bookmark") || mDataType.toLowerCase ().contains ("alert")) {

                if (mDataType.toLowerCase().contains("bookmark")) {
                    activity.setBookmarksOnDetailView(true);
                }

                if (mDataType.toLowerCase ().contains ("alert")) {
                    activity.setAlertsOnDetailView(true);
                }

                // The options menu is rebuilt so the new bookmark or alert flags take effect.
                activity.supportInvalidateOptionsMenu();
            }
        }
    }


    @Override
    protected void positionImage () {
        // The image is resized using the component's crop setting.
        mImageView.resizeImage (mImageCrop);
    }

}
