/*
 * Chooses, for the fragment being shown, between the flyout drawer icon and an up arrow in the
 * toolbar, and whether the toolbar and bottom navigation are enabled. Static flags, set through
 * the setters by other code, mark the home screen, instructional, opt-in and registration flows as
 * started; they are shared by every instance and stay set until reset. showFlyoutOrBackIcon reads
 * the fragment's root status and launch origin from LaunchedModules and compares the module id
 * with the default landing module. It then calls showFlyoutIcon or showUpIcon, which change the
 * action bar and the drawer toggle.
 */
package com.lormeno.mobileapp.components.ui_widgets;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.modules.lists.ListFragmentBase;
import com.lormeno.mobileapp.modules.lists.SmartListFragmentBase;
import com.lormeno.mobileapp.modules.settings.SettingsFragment;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class UpIconWrapper {
    /**
     * Owner of the action bar, flyout menu and toolbar changed here; getSupportActionBar is used
     * without a null check.
     */
    private SmartModuleActivity mActivity;

    /**
     * Shared by all instances and never reset here, so a flow marked started affects every later
     * call until its setter gets false.
     */
    private static boolean sOptInViewStarted;
    private static boolean sHomeScreenModuleStarted;
    private static boolean sInstructionalModuleStarted;
    private static boolean sRegistrationStarted;

    public static void setHomeScreenModuleStarted(boolean sHomeScreenModuleStarted) {
        UpIconWrapper.sHomeScreenModuleStarted = sHomeScreenModuleStarted;
    }

    public static void setInstructionalModuleStarted(boolean sInstructionalModuleStarted) {
        UpIconWrapper.sInstructionalModuleStarted = sInstructionalModuleStarted;
    }

    public static void setRegistrationModuleStarted(boolean sRegistrationStarted) {
        UpIconWrapper.sRegistrationStarted = sRegistrationStarted;
    }

    public static void setOptInViewStarted(boolean sOptInViewStarted) {
        UpIconWrapper.sOptInViewStarted = sOptInViewStarted;
    }

    public UpIconWrapper(SmartModuleActivity activity) {
        mActivity = activity;
    }

    /**
     * Works out which icon to show, either flyout or back-arrow (or up) icons.
     *
     * @param currentFragment the fragment being shown
     */
    public void showFlyoutOrBackIcon(Fragment currentFragment) {
        DebugLog.method(5, currentFragment);

        boolean rootFragment = false;
        LaunchedModules launchedModules = LaunchedModules.getInstance();

        String fragmentModuleId = null;
        boolean fromFlyoutOrBottomNav = false;
        boolean fromSplashScreen = false;

        // Each fragment family reports root status itself; only the Smart subclasses carry a
        // module id, while settings takes the current module id from LaunchedModules.
        if (currentFragment instanceof  FragmentBase) {
            FragmentBase fragmentBase = (FragmentBase) currentFragment;
            rootFragment = fragmentBase.isModuleRootFragment();

            if (fragmentBase instanceof SmartFragmentBase) {
                SmartFragmentBase smartFragment = (SmartFragmentBase) currentFragment;
                fragmentModuleId = smartFragment.getModuleId();
                fromFlyoutOrBottomNav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (currentFragment instanceof ListFragmentBase) {
            ListFragmentBase listFragmentBase = (ListFragmentBase) currentFragment;
            rootFragment = listFragmentBase.isModuleRootFragment();

            if (listFragmentBase instanceof SmartListFragmentBase) {
                SmartListFragmentBase smartListFragment = (SmartListFragmentBase) listFragmentBase;
                fragmentModuleId = smartListFragment.getModuleId();
                fromFlyoutOrBottomNav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
                fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
            }
        } else if (currentFragment instanceof SettingsFragment) {
            SettingsFragment settingFragment = (SettingsFragment) currentFragment;
            rootFragment = settingFragment.isModuleRootFragment();

            fragmentModuleId = launchedModules.getCurrentModuleId();
            fromFlyoutOrBottomNav = launchedModules.isModuleFromFlyoutOrBottomNav(fragmentModuleId);
            fromSplashScreen = launchedModules.isModuleFromSplashScreen(fragmentModuleId);
        } else {
            // Any other fragment type leaves the icons and toolbar untouched.
            DebugLog.method(6, "Unknown fragment type");
            return;
        }

        String moduleType = null;
        // With no module id, moduleType stays null; it is only logged.
        if (!TextUtils.isEmpty(fragmentModuleId)) {
            ConfigJsonModuleData configJsonModuleData = AppConfigUtility.getModuleConfigByModuleId(mActivity, fragmentModuleId);
            if (configJsonModuleData != null) {
                moduleType = configJsonModuleData.dataType;
            }
        }

        String defaultLandingModuleId = ModuleUtilities.getIdForDefaultLanding(mActivity);
        String currentModuleId = launchedModules.getCurrentModuleId();
        DebugLog.d("fragmentModuleId=" + fragmentModuleId, "currentModuleId=" + currentModuleId, "defaultLandingModuleId="
                + defaultLandingModuleId, "moduleType=" + moduleType, "fromFlyoutOrBottomnav=" + fromFlyoutOrBottomNav,
                "rootFragment=" + rootFragment);

        // Home handling wins over all later rules and returns. For example, with landing id "A",
        // fragment module "A" and no flags set, the toolbar is enabled and the flyout shows with
        // its drawer enabled.
        if (sHomeScreenModuleStarted || defaultLandingModuleId.equals(fragmentModuleId)
                || defaultLandingModuleId.equals(currentModuleId)) {

            // Any of the three flows hides the toolbar and bottom nav and shows the drawer
            // indicator without enabling the drawer.
            if (sInstructionalModuleStarted || sOptInViewStarted || sRegistrationStarted) {
                mActivity.disableToolbarAndBottomNavView();
                showFlyoutIcon(false);
            } else {
                // Changing the state of toolbar and bottom nav from invisible to visible.
                mActivity.enableToolbarAndBottomNavView();
                showFlyoutIcon(true);
            }
            DebugLog.method(6, "Fix for toolbar and bottom nav view");
            return;
        }

        // With no flow active, only a root fragment of a module opened from the flyout or bottom
        // nav gets the flyout; any nested page, or a module opened another way, gets the up arrow.
        if (!sInstructionalModuleStarted && !sOptInViewStarted && !sRegistrationStarted) {
            if (fromFlyoutOrBottomNav && rootFragment) {
                mActivity.enableToolbarAndBottomNavView();
                showFlyoutIcon(true);
            } else {
                mActivity.enableToolbarAndBottomNavView();
                showUpIcon();
            }
        } else if (fromSplashScreen) {
            mActivity.disableToolbarAndBottomNavView();
            showFlyoutIcon(false);
        }
        DebugLog.method(6);
    }

    public void showFlyoutIcon(boolean control) {
        DebugLog.method(5, control);
        DebugLog.d("actionBar.setDisplayHomeAsUpEnabled(false)");
        // Turned off first so the drawer indicator, not the arrow, is what shows.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (SmartAppCredentials.getInstance(mActivity).hasFlyout() && mActivity.getFlyoutMenu() != null) {
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(true);
            // With false the drawer is not re-enabled, so a drawer disabled earlier by showUpIcon
            // stays disabled.
            if (control) {
                mActivity.getFlyoutMenu().enableDrawer();
            }
            // Redraws the indicator to match the drawer's current state.
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Flyout icon: syncState()");
        }
        DebugLog.method(6);
    }

    public void showUpIcon() {
        // use up arrow
        DebugLog.method(5);
        // Overriding the navigation click listener on Drawer toggle button.
        if (SmartAppCredentials.getInstance(mActivity).hasFlyout() && mActivity.getFlyoutMenu() != null) {
            // With the indicator off and the drawer disabled, the toggle shows the arrow and sends
            // its clicks to the listener below.
            mActivity.getFlyoutMenu().setDrawerIndicatorEnabled(false);
            mActivity.getFlyoutMenu().disableDrawer();
            mActivity.getFlyoutMenu().setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while the toolbar is inactive; sBackPressed is set before
                    // onBackPressed runs so the back handling sees it.
                    if (SmartToolbar.isToolbarActive()) {
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
            mActivity.getFlyoutMenu().syncState();
            DebugLog.d(">>Up icon: syncState()");
        }
        else {
            // Without a flyout menu, handle navigation clicks on the toolbar directly.
            mActivity.getSmartToolbar().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SmartToolbar.isToolbarActive()) {
                        ModuleUtilities.sBackPressed = true;
                        mActivity.onBackPressed();
                    }
                }
            });
        }
        // Enabled last in both branches so the arrow shows whichever listener was installed.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DebugLog.method(6);
    }

}
