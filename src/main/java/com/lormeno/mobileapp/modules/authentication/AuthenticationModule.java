/*
 * Sets up the login flow before the app's other modules run. onCreate marks the activity as being
 * in the user auth module, disables the flyout drawer and reads the launch flags from the
 * arguments. It takes the auth URL from the config's auth options when present, otherwise from the
 * module data. It then stores timeout, type and module id through AuthenticationManager and builds
 * an AuthenticationListener with AuthenticationTypeFactory, installing it as
 * AuthenticationFragment's static success listener. onCreateView then places either an OAuth
 * fragment or a plain AuthenticationFragment into the content area. As an
 * OnModuleLoaderStateChange, it launches the loaded module's fragment when loading completes and
 * reports load errors.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.types.AuthenticationTypeFactory;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Module that shows the login screen and sets up the authentication handler.
 */
public class AuthenticationModule extends SmartModuleBase implements OnModuleLoaderStateChange
{
    private String mAuthType;
    private String mAuthUrl;
    /**
     * Read from the arguments and passed to the authentication factory.
     */
    private boolean mLaunchFromSplash;
    private boolean mSyncService;
    private String mMboId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSmartActivity.setIsUserAuthModule(true);
        if ( mSmartActivity.getFlyoutMenu() != null )
            mSmartActivity.getFlyoutMenu().disableDrawer();

        Bundle bundle = getArguments();
        if ( bundle != null )
        {
            // Bundle.getBoolean returns false for a missing key, so both flags default to false.
            mLaunchFromSplash = bundle.getBoolean("key_launch_from_splash_screen");
            mSyncService      = bundle.getBoolean("key_sync_remote_server");
        }

        ConfigJsonModuleData moduleData = mModuleConfigData;
        // Session timeout from the module config, stored by commitAuthInfo below.
        String timeout = moduleData.sessionTimeout;

        // If this is a DCM module, then use the auth url from the config json
        if ( mConfigJsonData != null && mConfigJsonData.authOptionsData != null )
            mAuthUrl = mConfigJsonData.authOptionsData.authurl;
        else // Otherwise use the module's auth url
            mAuthUrl = moduleData.authUrl;

        mAuthType      = moduleData.authType;
        mMboId         = moduleData.mboId;
        String moduleId = moduleData.id;

        DebugLog.d("mSession=" + timeout, "mAuthUrl=" + mAuthUrl, "authType=" + mAuthType);

        String tokenKey = "";
        // The token key is read only when auth options exist. Otherwise the initial value is
        // passed to the factory unchanged.
        if ( mConfigJsonData != null && mConfigJsonData.authOptionsData != null )
            tokenKey = mConfigJsonData.authOptionsData.fieldKeys.token;
        // Auth info is committed before the listener is built, and the listener is installed
        // before onCreateView creates the fragment that calls it.
        AuthenticationManager.commitAuthInfo(mSmartActivity, timeout, mAuthType, moduleId);
        AuthenticationListener listener =
                AuthenticationTypeFactory.getAuthentication(mSmartActivity, this,
                        mLaunchFromSplash, mSyncService, mAuthType, tokenKey, mModuleConfigData);
        // Replaces any listener from an earlier module instance, because the field is static.
        AuthenticationFragment.setAuthSuccessListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The fragment is swapped in after the superclass has created this module's view.
        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment()
    {
        // For the OAuth type, only the mbo id is passed, and the auth URL and type are not. Any
        // other type gets the plain fragment with URL and type.
        AuthenticationFragment fragment =
                AuthenticationTypeFactory.AUTH_TYPE_OAUTH.equals(mAuthType) ? OAuthAuthenticationFragment.newInstance(mMboId) : AuthenticationFragment.newInstance(mMboId, mAuthUrl, mAuthType);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, null, false, true);

    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleId)
    {
        // The toolbar follows the app config for this module id, while bottom navigation is always
        // hidden here.
        if ( mSmartToolbar != null )
            mSmartToolbar.showOrHide(mSmartActivity, moduleId);

        if ( mSmartBottomNav != null )
            mSmartBottomNav.hide();

        configureModuleContainerSize();
    }

    @Override
    public void onModuleLoaderComplete(Fragment fragment)
    {
        DebugLog.method(7, fragment);

        // The fragment built by the module loader is launched in the activity's module container.
        mSmartActivity.launchModuleContainer(fragment, false);
    }

    @Override
    public void onModuleLoaderError(int errorCode)
    {
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));

        // 14 is the permissions error
        if (errorCode != ModuleLoader.ERR_PERMISSIONS_NOT_GRANTED ){
            // Any error other than missing permissions shows the generic module loader error. A
            // permissions error shows a toast instead.
            AppUtility.showError(mSmartActivity, R.string.module_loader_error);
        }
        else
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
    }

    /**
     * The remaining loader callbacks are left empty. Only completion and error cause any action.
     */
    @Override
    public void onModulePermissionsGranted() {

    }

    @Override
    public void onModuleLoaderStart()
    {

    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configData)
    {

    }

    @Override
    public void onModuleContentTableReady()
    {

    }

    @Override
    public void onModuleContentReady()
    {

    }
}
