package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.ui.views.NavigationComponent;

/**
 * The bottom navigation: one navigation item per module in the app config's tabs, toggled on for
 * the module shown. A tab opens its module.
 */
public class SmartBottomNavView extends LinearLayout {
    private ConfigJsonModuleData[] mTabs = new ConfigJsonModuleData[0];

    public SmartBottomNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a tab showing each module's name; a click opens it as a bottom nav module.
     */
    public void setTabs(final SmartModuleActivity activity, ConfigJsonModuleData[] tabs) {
        mTabs = tabs;
        removeAllViews();
        for (final ConfigJsonModuleData tab : tabs) {
            NavigationComponent tabView = new NavigationComponent(activity, tab.dataType);
            // no theme: the navigation item's layout without icons
            tabView.setTheme(null);
            ConfigJsonBaseData name = new ConfigJsonBaseData(null);
            name.mDisplayText = tab.name;
            tabView.setData(name);
            tabView.setPadding(0, 24, 0, 24);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openModule(tab.id, true);
                }
            });
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showOrHide();
    }

    /**
     * Toggles the tab of the module on, the others off.
     */
    public void setShownModule(String moduleId) {
        for (int i = 0; i < getChildCount(); i++) {
            ((NavigationComponent) getChildAt(i)).setToggled(mTabs[i].id.equals(moduleId));
        }
    }

    /**
     * True when the app config has tabs.
     */
    public boolean isShownInAppConfig() {
        return mTabs.length > 0;
    }

    /**
     * Shows the tabs when the app config has any, else hides the bar.
     */
    public void showOrHide() {
        if (isShownInAppConfig()) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
