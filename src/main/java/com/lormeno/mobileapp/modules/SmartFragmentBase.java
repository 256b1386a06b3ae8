package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

/**
 * Base Fragment class for module Fragments, which loads the module's configuration data.
 */
public abstract class SmartFragmentBase extends FragmentBase {

    /** This Fragment module's MBOID. **/
    protected String mSelectedMboId;

    /**
     * GUID of the selected item in the list. It's initially null. When an item in the list view is clicked, the selected
     * item's GUID is set. onSaveInstanceState() saves this field so the state can be restored.
     */
    protected String mSelectedItemGuid;

    /** The cached composite data class, which contains all of the Display definitions for this Module. */
    protected ConfigJsonDCMData mConfigJsonData;

    /** The cached general data class, within the ConfigJsonDCMData, for OptionsData access */
    protected ConfigJsonGeneralData mGeneralConfigJsonData;

    protected SmartApplication mSmartApplication;

    /**
     * Module config JSON, obtained from the module config JSON preferences.
     */
    protected JSONObject mModuleConfigJO;

    protected String mContentUrl;
    protected String mClassificationId;

    /** The single module config json data class. */
    protected ConfigJsonModuleData mModuleConfigData;

    protected FlexButtonHandler mButtonClickHandler;

    @Override
    public void onAttach(Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()", context, "---");
        }

        // super.onAttach sets mSmartActivity and mModuleConfigJsonPrefs, and fetchConfigJsonData
        // needs both, so it must run first.
        super.onAttach(context);

        if (mSmartActivity != null) {
            mSmartApplication = (SmartApplication)mSmartActivity.getApplication();

            // These keys match the ones written in onSaveInstanceState. Without arguments, all
            // four fields keep their current values.
            Bundle b = getArguments();

            if (b != null) {
                mSelectedMboId = b.getString("key_mboId");
                mSelectedItemGuid = b.getString("key_guid");
                mClassificationId = b.getString("key_classificationId");
                mContentUrl = b.getString("key_contentUrl");
            }

            // Obtains the configuration containing information on the configuration of this module.
            if (TextUtils.isEmpty(mSelectedMboId)) {
                mModuleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
            } else {
                mModuleConfigData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mSelectedMboId);
            }

            // Fetch the JSON data containing all of the UI and logic definitions for this fragment.

            fetchConfigJsonData();

            // Generate the data table of class types for content item options for this module.
            if (mConfigJsonData != null && mSelectedMboId != null) {
                // This step is skipped when no config JSON was read or the MBOID is still null.
                ModuleUtilities.generateClassOptionsDataTable(mSmartActivity, mConfigJsonData, mSelectedMboId);
            }
        }
    }

    /**
     * Sets the GUID of the selected item.
     *
     * @param guid Guid of item selected.
     */
    public void setSelectedItemGuid(String guid) {
        mSelectedItemGuid = guid;
    }


    /**
     * Resets the GUID of the selected item to null.
     */
    public void resetSelectedItemGuid() {
        setSelectedItemGuid(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedItemGuid = savedInstanceState.getString("key_guid");
        }
        // onAttach runs before onCreate, so the handler receives the values read there. With a
        // host that is not a SmartModuleActivity, all four are null.
        mButtonClickHandler = new FlexButtonHandler(mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Disable the transition animation if requested
        if (AnimationUtilities.sDisableFragmentAnimations) {
           // The flag is static, so it disables the animation for every module fragment until it
           // is cleared.
           return AnimationUtilities.disableTransitionAnimation();
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onSaveInstanceState()", outState, "---");
        }

        if (outState != null) {
            outState.putString("key_mboId", mSelectedMboId);
            outState.putString("key_guid", mSelectedItemGuid);
            outState.putString("key_classificationId", mClassificationId);
            outState.putString("key_contentUrl", mContentUrl);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isModuleRootFragment() {
        // mViewName is filled from the arguments only while it is empty. The result also depends
        // on mModuleConfigJO, which stays null until a config JSON has been read.
        if (TextUtils.isEmpty(mViewName)) {
            Bundle b = getArguments();
            if (b != null && b.containsKey("key_view_name")) {
                mViewName = b.getString("key_view_name");
            }
        }
        return AppUtility.isModuleRootFragmentDefaultImpl(mViewName, mModuleConfigJO);
    }

    /**
     * Gets the module ID.
     *
     * @return Module ID.
     */
    public String getModuleId() {
        // This returns null until onAttach has found module config data.
        if (mModuleConfigData == null)
            return null;

        return mModuleConfigData.id;
    }

    /**
     * Reads the module config JSON for the selected MBOID from preferences and sets the config data fields.
     */
    private void fetchConfigJsonData() {

        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "fetchConfigJsonData()", mSelectedMboId, "---");
        }

        // Only a null MBOID is replaced, and the config's mboId may itself be null.
        if (mSelectedMboId == null && mModuleConfigData != null) {

            // Read MBOID
            mSelectedMboId = mModuleConfigData.mboId;
        }

        if (AppUtility.isValidString(mSelectedMboId)) {

            // Read the module configuration JSON containing UI and Logic definitions
            mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);

            // When no JSON is stored, mConfigJsonData and mGeneralConfigJsonData keep their
            // previous values.
            if (mModuleConfigJO != null) {

                mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
                mGeneralConfigJsonData = mConfigJsonData.generalData;

            } else {
                DebugLog.d("fetchJsonData: config json error");
            }
        }
    }

}
