package com.lormeno.mobileapp.modules.settings;

import android.support.v4.app.Fragment;

/**
 * Base of the settings screens.
 */
public class SettingsFragment extends Fragment {

    /**
     * A settings screen is the root of its module.
     */
    public boolean isModuleRootFragment() {
        return true;
    }
}
