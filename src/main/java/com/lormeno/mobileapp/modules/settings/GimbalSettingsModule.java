/*
 * Opens the Gimbal settings screen for the selected module.
 */
package com.lormeno.mobileapp.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * The "GimbalMgr" module: shows the Gimbal settings screen.
 */
public class GimbalSettingsModule extends SmartModuleBase {

    /**
     * The base class builds the module's view; the settings fragment is put in afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }

    /**
     * The screen is handed only the mboId and replaces what R.id.view_content holds.
     */
    @Override
    protected void inflateModuleFragment() {
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                GimbalSettingsFragment.newInstance(mSelectedMboId), null, false, true);
    }
}
