package com.lormeno.mobileapp.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.components.gimbal.GimbalManager;
import com.lormeno.mobileapp.components.gimbal.GimbalUtils;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.settings.GimbalSettingsFragment;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.UriUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: a toolbar, a flyout drawer of the app config's modules when the config has a
 * flyout, a bottom nav of its tabs, and the module container that shows one module at a time.
 * It opens the landing module at start.
 */
public class SmartModuleActivity extends ActivityBase implements OnModuleLoaderStateChange {

    /**
     * The flyout's drawer toggle, which can also lock the drawer shut.
     */
    public static class FlyoutMenu extends ActionBarDrawerToggle {
        private final DrawerLayout mDrawerLayout;

        public FlyoutMenu(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.flyout_open, R.string.flyout_close);
            mDrawerLayout = drawerLayout;
        }

        public void enableDrawer() {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        public void disableDrawer() {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private static final String SEARCH_KEYWORDS = "searchKeywords";
    private static final String REFINE_KEYWORDS = "refineKeywords";
    private static final String REFINE_MATCH_ALL = "refineMatchAll";

    private DrawerLayout mDrawerLayout;
    private ListView mFlyoutList;
    private FlyoutMenu mFlyoutMenu;
    private View mProgressSpinner;
    private boolean mBookmarksOnDetailView;
    private boolean mAlertsOnDetailView;
    private boolean mIsUDF;
    private boolean mNeedsContentUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        mSmartToolbar = new SmartToolbar(this, (Toolbar) findViewById(R.id.toolbar));
        mSmartBottomNav = (SmartBottomNavView) findViewById(R.id.bottom_nav);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFlyoutList = (ListView) findViewById(R.id.flyout_list);
        mProgressSpinner = findViewById(R.id.progress_spinner);

        AndroidAppConfigJsonData data = AppConfigDataPrefs.getInstance(this).getAppConfigDataFromPrefs();
        if (data != null) {
            mSmartBottomNav.setTabs(this, data.tabsConfigData);
            if (SmartAppCredentials.getInstance(this).hasFlyout()) {
                setUpFlyout(data.modulesConfigData);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

        // The toolbar shows the title of the module on top, and the bottom nav toggles on its tab,
        // after each change as after back.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof SmartFragmentBase) {
                    ConfigJsonModuleData module = AppConfigUtility.getModuleConfigByModuleId(
                            SmartModuleActivity.this, ((SmartFragmentBase) f).getModuleId());
                    if (module != null) {
                        mSmartToolbar.setToolbarTitle(module.name);
                        mSmartBottomNav.setShownModule(module.id);
                    }
                }
            }
        }, false);

        if (savedInstanceState == null) {
            // an app-block link (a push message's notification opens one) opens its module
            Uri link = getIntent().getData();
            openModule(UriUtils.isValidAppblockUrl(getIntent().getDataString()) ? link.getLastPathSegment()
                    : ModuleUtilities.getIdForDefaultLanding(this), false);
        }
    }

    private void setUpFlyout(final ConfigJsonModuleData[] modules) {
        String[] names = new String[modules.length];
        for (int i = 0; i < modules.length; i++) {
            names[i] = modules[i].name;
        }
        mFlyoutList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mFlyoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                openModule(modules[position].id, true);
            }
        });
        mFlyoutMenu = new FlyoutMenu(this, mDrawerLayout, mSmartToolbar.getToolbar());
        mDrawerLayout.addDrawerListener(mFlyoutMenu);
        mFlyoutMenu.syncState();
    }

    /**
     * Loads the module and shows it; one opened from the flyout or the bottom nav shows the
     * flyout icon on its root.
     */
    public void openModule(String moduleId, boolean fromFlyoutOrBottomNav) {
        ModuleLoader loader = new ModuleLoader(this);
        loader.setStateChangeListener(this);
        loader.start(moduleId, fromFlyoutOrBottomNav);
    }

    /**
     * Shows the module's fragment in the module container. The first module shown is not put on
     * the back stack, so back from it leaves the app.
     */
    public void launchModuleContainer(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof FlexModule) {
            // A flex module takes the module_layout slot, where its screens look for it, in place of
            // the module shown, and back closes its screens first.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.module_container);
            if (shown != null) {
                transaction.detach(shown);
            }
            transaction.replace(R.id.module_layout, fragment).setPrimaryNavigationFragment(fragment);
        } else {
            Fragment flexModule = getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if (flexModule != null) {
                transaction.remove(flexModule);
            }
            transaction.replace(R.id.module_container, fragment);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Opens the module that an app-block link names, on top of the module shown.
     */
    public void launchDeepLinkUri(Uri uri) {
        openModule(uri.getLastPathSegment(), false);
    }

    public FlyoutMenu getFlyoutMenu() {
        return mFlyoutMenu;
    }

    /**
     * Whether the module shown is a login; the flyout drawer stays shut while it is, and opens
     * again when it no longer is.
     */
    public void setIsUserAuthModule(boolean isUserAuthModule) {
        if (mFlyoutMenu != null) {
            if (isUserAuthModule) {
                mFlyoutMenu.disableDrawer();
            } else {
                mFlyoutMenu.enableDrawer();
            }
        }
    }

    /**
     * True when the app config turns analytics on.
     */
    public boolean isUsingAnalytics() {
        SmartAppCredentials.AnalyticsCredentials credentials = SmartAppCredentials.getInstance(this).getAnalyticsCredentials();
        return credentials != null && credentials.mAnalytics.mEnabled;
    }

    /**
     * Shows the opt-in page that the app config's Gimbal feature names; accepting it turns the
     * Gimbal services on. The settings checkbox then shows whether they are on.
     */
    public void showCustomOptInMessage() {
        WebView page = new WebView(this);
        page.loadUrl(AppConfigUtility.getServerUrl(this, SmartAppCredentials.getInstance(this).getConfigJsonGimbalData().mOptInUrl));
        new AlertDialog.Builder(this)
                .setTitle(R.string.gimbal_opt_in_title)
                .setView(page)
                .setPositiveButton(R.string.gimbal_opt_in_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GimbalManager.getInstance(SmartModuleActivity.this, getApplication()).enableGimbal();
                    }
                })
                .setNegativeButton(R.string.gimbal_opt_in_decline, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GimbalSettingsFragment.setGimbalServicesChkbox(GimbalUtils.shouldGimbalActive(SmartModuleActivity.this));
                    }
                })
                .show();
    }

    public void showProgressSpinner() {
        mProgressSpinner.setVisibility(View.VISIBLE);
    }

    public void hideProgressSpinner() {
        mProgressSpinner.setVisibility(View.GONE);
    }

    /**
     * Shows the toolbar and bottom nav as the app config has them, and makes the toolbar
     * answer clicks.
     */
    public void enableToolbarAndBottomNavView() {
        SmartToolbar.setToolbarActive(true);
        mSmartToolbar.showOrHide(this, null);
        mSmartBottomNav.showOrHide();
    }

    /**
     * Hides the toolbar and bottom nav; toolbar clicks are ignored until they are enabled.
     */
    public void disableToolbarAndBottomNavView() {
        SmartToolbar.setToolbarActive(false);
        mSmartToolbar.hide();
        mSmartBottomNav.hide();
    }

    /**
     * Pops the back stack at once, without the fragment animations when disableAnimations is set;
     * false when there was nothing to pop.
     */
    public boolean smartPopBackStackImmediate(boolean disableAnimations) {
        boolean wasDisabled = AnimationUtilities.sDisableFragmentAnimations;
        AnimationUtilities.sDisableFragmentAnimations = disableAnimations || wasDisabled;
        try {
            return getSupportFragmentManager().popBackStackImmediate();
        } finally {
            AnimationUtilities.sDisableFragmentAnimations = wasDisabled;
        }
    }

    /**
     * Whether the detail view shown has a bookmark toggle.
     */
    public void setBookmarksOnDetailView(boolean bookmarksOnDetailView) {
        mBookmarksOnDetailView = bookmarksOnDetailView;
    }

    /**
     * Whether the detail view shown has a custom alert toggle.
     */
    public void setAlertsOnDetailView(boolean alertsOnDetailView) {
        mAlertsOnDetailView = alertsOnDetailView;
    }

    /**
     * Whether the screen shown is a form defined by its module config.
     */
    public void setIsUDF(boolean isUDF) {
        mIsUDF = isUDF;
    }

    /**
     * Marks the module's content as changed on the back office, so its list reads it anew when
     * it is next shown.
     */
    public void setNeedsContentUpdate(boolean needsContentUpdate) {
        mNeedsContentUpdate = needsContentUpdate;
    }

    /**
     * True while the module's content is to be read anew.
     */
    public boolean needsContentUpdate() {
        return mNeedsContentUpdate;
    }

    /**
     * The search keywords of the module shown, from its module config ("searchKeywords").
     */
    public KeywordProperty[] getCurModuleSearchKeywords() {
        return readCurModuleKeywords(SEARCH_KEYWORDS);
    }

    /**
     * The refinement keywords of the module shown, from its module config ("refineKeywords").
     */
    public KeywordProperty[] getCurModuleRefineKeywords() {
        return readCurModuleKeywords(REFINE_KEYWORDS);
    }

    /**
     * True when the module config of the module shown asks that every refinement keyword match
     * ("refineMatchAll"); otherwise any one is enough.
     */
    public boolean isCurModuleRefineMatchAll() {
        JSONObject config = getCurModuleConfig();
        return config != null && config.optBoolean(REFINE_MATCH_ALL);
    }

    private JSONObject getCurModuleConfig() {
        ConfigJsonModuleData module = AppConfigDataPrefs.getInstance(this).getModuleDataFromSharedPrefs();
        return (module != null) ? ModuleConfigJsonPrefs.getInstance(this).getModuleConfigJsonObject(module.mboId) : null;
    }

    private KeywordProperty[] readCurModuleKeywords(String name) {
        JSONObject config = getCurModuleConfig();
        JSONArray array = (config != null) ? config.optJSONArray(name) : null;
        if (array == null) {
            return null;
        }
        ArrayList<KeywordProperty> keywords = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject keyword = array.optJSONObject(i);
            if (keyword != null) {
                keywords.add(new KeywordProperty(keyword));
            }
        }
        return keywords.toArray(new KeywordProperty[0]);
    }

    @Override
    public void onModuleLoaderStart() {
        showProgressSpinner();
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
    public void onModulePermissionsGranted() {
    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment) {
        hideProgressSpinner();
        launchModuleContainer(fragment, getSupportFragmentManager().findFragmentById(R.id.module_container) != null);
    }

    @Override
    public void onModuleLoaderError(int errCode) {
        hideProgressSpinner();
        DebugLog.d("onModuleLoaderError: " + ModuleLoader.getMsgString(errCode));
        // 14: the module's permissions were not granted
        if (errCode == ModuleLoader.ERR_PERMISSIONS_NOT_GRANTED) {
            PermissionUtils.toastPermissionNotGranted(this);
        } else {
            AppUtility.showError(this, R.string.module_loader_error);
        }
    }
}
