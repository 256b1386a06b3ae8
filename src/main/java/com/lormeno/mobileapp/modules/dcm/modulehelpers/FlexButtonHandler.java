package com.lormeno.mobileapp.modules.dcm.modulehelpers;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;

/**
 * Handles the button clicks of a module's screens, for the module it is made for.
 */
public class FlexButtonHandler {
    /** The screen shown whose buttons the module's menu items stand for. */
    protected static SmartDetailViewFragment sOnMenuItemListener;

    protected SmartModuleActivity mSmartActivity;
    protected String mMboId;
    protected String mClassificationId;
    protected ConfigJsonDCMData mConfigJsonData;

    public FlexButtonHandler(SmartModuleActivity activity, String mboId, String classificationId, ConfigJsonDCMData configJsonData) {
        mSmartActivity = activity;
        mMboId = mboId;
        mClassificationId = classificationId;
        mConfigJsonData = configJsonData;
    }

    /**
     * Sets the screen shown whose buttons the module's menu items stand for.
     */
    public static void setOnMenuItemListener(SmartDetailViewFragment listener) {
        sOnMenuItemListener = listener;
    }
}
