package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.os.Bundle;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

/**
 * A list fragment of a module, which it finds by the mboId in its arguments.
 */
public class SmartListFragmentBase extends ListFragmentBase {
    protected ConfigJsonModuleData mModuleConfigData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b = getArguments();
        if (b != null) {
            mModuleConfigData = AppConfigUtility.getModuleConfigByMboId(context, b.getString("key_mboId"));
        }
    }

    /**
     * The module id, or null before the module is found.
     */
    public String getModuleId() {
        return (mModuleConfigData != null) ? mModuleConfigData.id : null;
    }
}
