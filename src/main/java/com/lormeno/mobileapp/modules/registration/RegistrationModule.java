/*
 * Hosts the registration screen as a module and shows either the editable form or a read-only
 * detail view, depending on the fragment type passed in the arguments. onCreate disables the nav
 * drawer and reads the type and guid. onCreateView then inflates the chosen child fragment into
 * the content view. When no guid was passed, the guid of the first stored row is used. The options
 * menu forwards submit to the form fragment and handles cancel. Edit relaunches this module in
 * input mode with the same guid.
 */
package com.lormeno.mobileapp.modules.registration;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * This module is for registering a user. It inflates and manages the fragment that displays the data entry form.
 */

public class RegistrationModule extends SmartModuleBase {

    /**
     * Possible values of mShownFragmentType, passed under "key_shown_fragment_type" in the
     * arguments.
     */
    static final public String REG_SHOW_INPUT_VIEW = "reg_show_input_view";
    static final public String REG_SHOW_DETAIL_VIEW = "reg_show_detail_view";
    public static final String REG_GUID = "reg_guid";

    /**
     * When true, the input view is forced whatever fragment type the arguments hold.
     */
    public static final String KEY_LAUNCH_FROM_SPLASH_SCREEN = "key_launch_from_splash_screen";

    /**
     * Comes from the arguments or is looked up from the table; while it is null, cancel in the
     * input view treats the entry as a new registration.
     */
    private String mGuid = null;
    /**
     * Set only when the input view is inflated, so submit depends on the form having been shown.
     */
    private RegistrationFragment mRegistrationFrag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Disable the nav drawer first thing.
        if (mSmartActivity.getFlyoutMenu() != null) {
            mSmartActivity.getFlyoutMenu().disableDrawer();
        }

        // Default used when there are no arguments; arguments without a type and without the
        // splash flag leave the type null, which the menu and inflation treat as the detail view.
        setShownFragmentType(REG_SHOW_INPUT_VIEW);

        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(KEY_LAUNCH_FROM_SPLASH_SCREEN)) {
                setShownFragmentType(RegistrationModule.REG_SHOW_INPUT_VIEW);
            } else {
                setShownFragmentType(args.getString("key_shown_fragment_type"));
            }
            mGuid = args.getString(REG_GUID);
        }

        DebugLog.d("mShownFragmentType=" + mShownFragmentType, "args=" + args);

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
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare: Edit in the detail view (a null type shows it too),
        // Checkmark otherwise, then Remove. The first two items go in the action bar.
        mSmartOptionsMenu.clearMenu();

        if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) || mShownFragmentType == null) {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.EditItem);
        } else {
            mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Checkmark);
        }
        final int numberOfActionBarItems = 2;
        mSmartOptionsMenu.appendItemToOptionsMenu(SmartOptionsMenu.Remove);
        mSmartOptionsMenu.addItemsToMenu(menu, numberOfActionBarItems);
    }

    @Override
    public void inflateModuleFragment() {
        // The guid is looked up lazily so that a stored registration is edited or shown instead of
        // starting a blank one.
        if (mGuid == null) {
            mGuid = getRegistrationGuid(mSelectedMboId);
        }
        SmartDetailViewFragment frag = null;
        // Any type other than the two known values, except null, inflates no fragment at all.
        if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType)) {
            frag = mRegistrationFrag = RegistrationFragment.newInstance(mSelectedMboId, mGuid);
        } else if (REG_SHOW_DETAIL_VIEW.equals(mShownFragmentType) ||
                mShownFragmentType == null) {
            frag = SmartDetailViewFragment.newInstance(mSelectedMboId, mGuid, null);
        }
        if (frag != null) {
            ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, frag, null, false, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String mboId) {
        // The toolbar is shown or hidden for this module id, while the bottom nav is always hidden
        // during registration; the container is then resized to match.
        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, mboId);
        }
        if (mSmartBottomNav != null) {
            mSmartBottomNav.hide();
        }
        configureModuleContainerSize();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.options_menu_item_reg_submit:
                // Disabled at once to block double submits; the fragment re-enables it once the
                // upload answers.
                item.setEnabled(false);
                mRegistrationFrag.onRegistrationSubmit(item, mGuid);
                break;

            case R.id.options_menu_item_reg_cancel:
                // Cancelling a new registration closes the whole activity; otherwise the previous
                // screen and the toolbar and bottom nav are restored.
                if (REG_SHOW_INPUT_VIEW.equals(mShownFragmentType) && mGuid == null) {
                    // a new registration that is cancelled closes the activity
                    mSmartActivity.finish();
                } else {
                    mSmartActivity.smartPopBackStackImmediate(true);
                    mSmartActivity.enableToolbarAndBottomNavView();
                }
                break;

            case R.id.options_menu_item_reg_edit:
                // launch the registration module in edit mode
                Bundle bundle = new Bundle();
                // The new instance opens the form with the current guid, so RegistrationFragment
                // loads the saved entry rather than an empty one.
                bundle.putString("key_shown_fragment_type", REG_SHOW_INPUT_VIEW);
                bundle.putString(REG_GUID, mGuid);
                Fragment fragment = new RegistrationModule();
                fragment.setArguments(bundle);
                mSmartActivity.launchModuleContainer(fragment, true);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * For registration, there will only be one item in the database for a mobile unit guid.
     */
    private String getRegistrationGuid(String mboId) {
        // LIKE '%' matches any non-null guid, so the first such row supplies the result; null is
        // returned when the table is missing or empty or has no row with a guid.
        String guid = null;
        final SmartDbTableBase table = new ListDataTable(mSmartActivity, mboId);
        if (!table.isEmptyOrNotExists()) {
            ArrayList<ContentValues> list = table.getContentValues(null, ListDataTable.COL_ITEM_GUID + " LIKE '%'", null, null);
            if (list != null && list.size() > 0) {
                ContentValues values = list.get(0);
                guid = values.getAsString(ListDataTable.COL_ITEM_GUID);
            }
        }
        return guid;
    }
} // end class
