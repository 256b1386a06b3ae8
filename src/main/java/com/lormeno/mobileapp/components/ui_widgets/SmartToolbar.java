package com.lormeno.mobileapp.components.ui_widgets;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * The activity's toolbar: its title, its visibility and the flyout or up icon.
 */
public class SmartToolbar {
    /** False while the toolbar and bottom nav are disabled; toolbar clicks are then ignored. */
    private static boolean sToolbarActive = true;

    private final Toolbar mToolbar;
    private final UpIconWrapper mUpIconWrapper;

    public SmartToolbar(SmartModuleActivity activity, Toolbar toolbar) {
        mToolbar = toolbar;
        mUpIconWrapper = new UpIconWrapper(activity);
        activity.setSupportActionBar(toolbar);
    }

    public static boolean isToolbarActive() {
        return sToolbarActive;
    }

    public static void setToolbarActive(boolean active) {
        sToolbarActive = active;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public UpIconWrapper getUpIconWrapper() {
        return mUpIconWrapper;
    }

    public void setToolbarTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }

    /**
     * True unless the app config's theme hides the toolbar.
     */
    public boolean isShownInAppConfig() {
        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(mToolbar.getContext()).getAppConfigDataFromPrefs();
        return data == null || data.themeConfigData.showToolbar;
    }

    /**
     * Shows the toolbar when the app config shows it, else hides it.
     */
    public void showOrHide(SmartModuleActivity activity, String viewName) {
        if (isShownInAppConfig()) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * The toolbar's height in pixels; 0 before it is laid out.
     */
    public int getHeight() {
        return mToolbar.getHeight();
    }
}
