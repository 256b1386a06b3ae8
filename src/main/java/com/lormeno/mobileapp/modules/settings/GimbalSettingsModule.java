package com.lormeno.mobileapp.modules.settings;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;

/**
 * The "GimbalMgr" module: shows the Gimbal settings screen.
 */
public class GimbalSettingsModule extends SmartModuleBase {

    @Override
    protected void inflateModuleFragment() {
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                GimbalSettingsFragment.newInstance(mSelectedMboId), null, false, true);
    }
}
