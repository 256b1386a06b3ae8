package com.lormeno.mobileapp.components.ui_widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * The bottom navigation: one tab per module in the app config's tabs. A tab opens its module.
 */
public class SmartBottomNavView extends LinearLayout {
    private ConfigJsonModuleData[] mTabs = new ConfigJsonModuleData[0];

    public SmartBottomNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Adds a tab for each module; a click opens it as a bottom nav module.
     */
    public void setTabs(final SmartModuleActivity activity, ConfigJsonModuleData[] tabs) {
        mTabs = tabs;
        removeAllViews();
        for (final ConfigJsonModuleData tab : tabs) {
            TextView tabView = new TextView(getContext());
            tabView.setText(tab.name);
            tabView.setGravity(Gravity.CENTER);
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
