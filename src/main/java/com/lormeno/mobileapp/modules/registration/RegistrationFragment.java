/*
 * Edits a registration entry, submits it to the server and handles the reply. onRegistrationSubmit
 * disables the submit item, collects the form values and uploads them, with an empty guid for a
 * new entry. uploadFinished shows a message and saves the returned guid to private preferences. It
 * then upserts the values into the list data table and either pops the back stack or loads the
 * default landing module, with this fragment as the loader's listener. onStart and onStop toggle
 * the same static up-icon flag that RegistrationModule uses.
 */
package com.lormeno.mobileapp.modules.registration;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData.ServerResponseJsonDataNames;
import com.lormeno.mobileapp.config_json.ServerResponseJsonData.ServerResponseStatusValues;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.analytics.AnalyticsAgent;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is used for editing a new or existing registration entry.
 */

public class RegistrationFragment extends SmartInputViewFragment implements OnModuleLoaderStateChange {

    /**
     * Field name used when logging the registration event to analytics.
     */
    public static final String SYSID = "sysid";
    private static final String TAG = RegistrationFragment.class.getSimpleName();

    /**
     * Holds the item from the latest submit so it can be re-enabled after the reply; it is null
     * before any submit, which is why the enable and disable helpers check for null.
     */
    private MenuItem mSubmitMenuItem;

    public static RegistrationFragment newInstance(String mboId, String guid) {
        RegistrationFragment frag = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onStart() {
        // set the flag for the up navigation icon animation
        UpIconWrapper.setRegistrationModuleStarted(true);

        super.onStart();
    }

    @Override
    public void onStop() {
        // reset the flag for the up icon animation
        UpIconWrapper.setRegistrationModuleStarted(false);

        super.onStop();
    }

    @Override
    public void prepareContentValues(String mboId, String guid) {
        // A null guid means there is no saved registration, so the form starts empty instead of
        // loading a stored row through the base class.
        if (guid == null) {
            // no saved item exists so we start with an empty set of values
            mDetailViewContentValues = null;
        } else {
            super.prepareContentValues(mboId, guid);
        }
    }

    private void disableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(false);
        }
    }

    private void enableSubmitMenuItem() {
        if (mSubmitMenuItem != null) {
            mSubmitMenuItem.setEnabled(true);
        }
    }

    @Override
    protected void uploadFinished(JSONObject response) {
        DebugLog.method(7, response);
        if (response != null) {
            try {
                // getString throws JSONException when the message key is missing, which skips to
                // the catch, so nothing is stored and no navigation happens; the submit item is
                // still re-enabled at the end.
                String message = response.getString(ServerResponseJsonDataNames.MESSAGE);
                if (message != null && message.length() > 0) {
                    outputResponseMessage(message);
                } else {
                    // optString yields an empty string for a missing status, which is not the
                    // success value, so a reply with neither message nor status counts as a
                    // failure.
                    String serverStatus = response.optString(ServerResponseJsonDataNames.STATUS);
                    if (ServerResponseStatusValues.Success.equals(serverStatus)) {
                        outputResponseMessage("Registration Complete");
                    } else {
                        // On failure the method returns early after re-enabling submit, so no guid
                        // is saved and the screen stays open for another try.
                        outputResponseMessage("Failed to upload data to the server.");
                        enableSubmitMenuItem();
                        return;
                    }
                }

                // save the guid in shared preferences.
                String guid = response.getString(ServerResponseJsonDataNames.GUID);
                saveMUGToPreferences(guid);

                if (guid != null) {
                    storeRegistrationData(guid);
                } else {
                    storeRegistrationData(null);
                }

                FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
                // With more than one back stack entry the previous screen is restored; otherwise
                // the default landing module is loaded and shown through onModuleLoaderComplete.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    fragmentManager.popBackStackImmediate();
                } else {
                    // return to the default module.
                    String defaultModuleId = ModuleUtilities.getIdForDefaultLanding(mSmartActivity);
                    ModuleLoader moduleLoader = new ModuleLoader(mSmartActivity);
                    moduleLoader.setStateChangeListener(this);
                    moduleLoader.start(defaultModuleId, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Re-enabled after any answer, or none, so the user can submit again.
        enableSubmitMenuItem();
    }

    private void saveMUGToPreferences(String guid) {
        // The guid is written under the key "MUG" in the private "RegistrationPrefs" file; apply
        // overwrites any earlier value and writes to disk asynchronously.
        SharedPreferences prefs = mSmartActivity.getSharedPreferences("RegistrationPrefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("MUG", guid);
        edit.apply();
    }

    @Override
    public void uploadData(String guid) {
        super.uploadData(guid);
    }

    @Override
    protected void outputResponseMessage(String message) {
        super.outputResponseMessage(message);
    }

    /**
     * Takes the menu item and the guid from the hosting module; an empty or null guid uploads ""
     * as a new entry, while a guid such as "abc" uploads an edit of that entry.
     */
    public void onRegistrationSubmit(MenuItem menuItem, String guid) {
        DebugLog.method(7, menuItem, guid);

        mSubmitMenuItem = menuItem;
        disableSubmitMenuItem();

        mSmartActivity.showProgressSpinner();

        // getViewData fills mInputValues from the form; if it stays null, nothing is uploaded and
        // submit is re-enabled right away.
        getViewData();
        if (mInputValues != null) {
            if (TextUtils.isEmpty(guid)) {
                uploadData("");
            } else {
                // this is editing an existing entry
                uploadData(guid);
            }
        } else {
            enableSubmitMenuItem();
        }
    }

    /**
     * The analytics event, the selected guid and the update-time stamp are always set; a table row
     * is written only for a non-null guid.
     */
    private void storeRegistrationData(String guid) {
        // Before we store this item log it to the analytics table
        AnalyticsAgent.logDataEvent(getContext().getApplicationContext(), "Registration",SYSID, guid);

        // put the guid in the member variable
        setSelectedItemGuid(guid);

        // put the update time value into the values to be stored
        mInputValues.put(ListDataTable.COL_UPDATE_TIME, Long.toString(System.currentTimeMillis()));

        // add the guid to the values that are being saved
        if (guid != null) {
            mInputValues.put(ListDataTable.COL_ITEM_GUID, guid);
            final ListDataTable table = new ListDataTable(mSmartActivity, mSelectedMboId);
            // Upserts by guid, so a second submit for the same guid updates its row instead of
            // adding a duplicate.
            if (table.containsItem(guid)) {
                table.updateRow(mInputValues, ListDataTable.COL_ITEM_GUID, guid);
            } else {
                table.insertRow(mInputValues);
            }
        }
    }

    /**
     * The intermediate loader stages need no handling here; only completion and errors matter
     * after registration.
     */
    @Override
    public void onModuleLoaderStart() {

    }

    @Override
    public void onModuleContentTableReady() {

    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configData) {

    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        // Shows the default landing module's fragment once the loader has built it.
        mSmartActivity.launchModuleContainer(fragment, false);
    }

    @Override
    public void onModuleLoaderError(int errCode) {
        // The message is only logged; the user sees a toast solely when permissions were not
        // granted.
        String errorMsg = ModuleLoader.getMsgString(errCode);
        DebugLog.d("errorMsg=" + errorMsg);
        // 14: the module's permissions were not granted
        if (errCode == ModuleLoader.ERR_PERMISSIONS_NOT_GRANTED) {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

    @Override
    public void onModulePermissionsGranted() {

    }
} // end class
