package com.lormeno.mobileapp.activities;

import android.support.v7.app.AppCompatActivity;

import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;

/**
 * Base of the app's activities: each has a toolbar and a bottom nav.
 */
public class ActivityBase extends AppCompatActivity {
    protected SmartToolbar mSmartToolbar;
    protected SmartBottomNavView mSmartBottomNav;

    public SmartToolbar getSmartToolbar() {
        return mSmartToolbar;
    }

    public SmartBottomNavView getSmartBottomNav() {
        return mSmartBottomNav;
    }
}
