/*
 * Loads one module in a fixed order. It first reports the start, then looks up the module's app
 * config data and the fragment class for its type. When there is a config URL, it downloads the
 * module config in the background and builds the module's data table from it. It then requests the
 * permissions the module type needs, and finally builds the fragment with its arguments. Each step
 * reports to the single listener, and any error stops the load through onModuleLoaderError.
 * setStateChangeListener must be called before start, because start calls the listener at once.
 */
package com.lormeno.mobileapp.modules;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.httpRequest.DownloadConfigRequest;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.modules.registration.RegistrationModule;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Loads one module: finds its data in the app config, fetches its module config JSON, checks the
 * permissions it needs and makes the fragment of its type, reporting each step to the listener.
 */
public class ModuleLoader {
    /**
     * These codes reach the listener through onModuleLoaderError, and getMsgString turns them into
     * text.
     */
    public static final int ERR_MODULE_NOT_FOUND = 11;
    public static final int ERR_NO_MODULE_CLASS = 12;
    public static final int ERR_MODULE_CONFIG = 13;
    public static final int ERR_PERMISSIONS_NOT_GRANTED = 14;

    private final SmartModuleActivity mActivity;
    private OnModuleLoaderStateChange mListener;

    public ModuleLoader(SmartModuleActivity activity) {
        mActivity = activity;
    }

    public void setStateChangeListener(OnModuleLoaderStateChange listener) {
        mListener = listener;
    }

    /**
     * The text that tells what an error code means.
     */
    public static String getMsgString(int errCode) {
        switch (errCode) {
            case ERR_MODULE_NOT_FOUND:
                return "The app config has no such module";
            case ERR_NO_MODULE_CLASS:
                return "No class shows this module type";
            case ERR_MODULE_CONFIG:
                return "The module config could not be read";
            case ERR_PERMISSIONS_NOT_GRANTED:
                return "The module's permissions were not granted";
            default:
                return "Unknown module loader error " + errCode;
        }
    }

    /**
     * Starts loading the module; the listener hears the outcome.
     */
    public void start(String moduleId, boolean fromFlyoutOrBottomNav) {
        // This is called before any lookup, so the listener hears the start even when an error
        // follows right after.
        mListener.onModuleLoaderStart();

        final ConfigJsonModuleData moduleData = AppConfigUtility.getModuleConfigByModuleId(mActivity, moduleId);
        if (moduleData == null) {
            mListener.onModuleLoaderError(ERR_MODULE_NOT_FOUND);
            return;
        }

        // A type missing from the map gives null here, which findModuleClass turns into
        // ERR_NO_MODULE_CLASS.
        final ModuleUtilities.ModuleInfo moduleInfo = ModuleConstants.MAP_MODULE_TYPE_TO_CLASS.get(moduleData.dataType);
        final Class<?> moduleClass = findModuleClass(moduleInfo);
        if (moduleClass == null) {
            mListener.onModuleLoaderError(ERR_NO_MODULE_CLASS);
            return;
        }

        // The module is recorded as launched and its data saved only after both lookups succeed.
        LaunchedModules.getInstance().addLaunchedModule(moduleId, fromFlyoutOrBottomNav);
        AppConfigDataPrefs.getInstance(mActivity).saveModuleDataToSharedPrefs(moduleData);
        mListener.onModuleConfigDataReady(moduleData);

        // With no config URL nothing is downloaded, so onModuleContentReady and
        // onModuleContentTableReady are never heard.
        if (TextUtils.isEmpty(moduleData.configUrl)) {
            checkPermissions(moduleData, moduleClass);
            return;
        }

        final String url = AppConfigUtility.getServerUrl(mActivity, moduleData.configUrl);
        // doInBackground runs off the main thread, and onPostExecute runs back on it, so the
        // listener calls below come on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new DownloadConfigRequest(mActivity, url, moduleData.mboId).makeRequest();
            }

            @Override
            protected void onPostExecute(String configJson) {
                // moduleInfo cannot be null here, because a null info has already ended the load.
                // An empty config fails the load only when the type requires one; otherwise
                // loading goes on without a data table.
                if (TextUtils.isEmpty(configJson) && moduleInfo.mRequiresConfig) {
                    mListener.onModuleLoaderError(ERR_MODULE_CONFIG);
                    return;
                }
                // The table is built before onModuleContentReady, so the listener can read it once
                // told.
                createContentTable(moduleData.mboId, configJson);
                mListener.onModuleContentReady();
                checkPermissions(moduleData, moduleClass);
            }
        }.execute();
    }

    /**
     * Creates (or updates) the module's data table with the "fields" of its module config, when
     * it has any, and tells the listener.
     */
    private void createContentTable(String mboId, String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            // A missing or empty "fields" array creates no table. Bad JSON is only logged, and the
            // load still continues.
            JSONArray fields = new JSONObject(configJson).optJSONArray("fields");
            if (fields != null && fields.length() > 0) {
                new ListDataTable(mActivity, mboId).createTableIfNotExists(fields);
                mListener.onModuleContentTableReady();
            }
        } catch (JSONException e) {
            DebugLog.ex(e);
        }
    }

    private Class<?> findModuleClass(ModuleUtilities.ModuleInfo moduleInfo) {
        if (moduleInfo == null || moduleInfo.mClassName == null) {
            return null;
        }
        try {
            Class<?> moduleClass = Class.forName(moduleInfo.mClassName);
            // A class that is not a Fragment counts as absent and gives ERR_NO_MODULE_CLASS.
            return Fragment.class.isAssignableFrom(moduleClass) ? moduleClass : null;
        } catch (ClassNotFoundException e) {
            DebugLog.d("No module class " + moduleInfo.mClassName);
            return null;
        }
    }

    /**
     * Asks for the permissions ModuleConstants.MAP_MODULE_PERMISSIONS names for the module type,
     * then makes the module, or reports error 14 when one is refused.
     */
    private void checkPermissions(final ConfigJsonModuleData moduleData, final Class<?> moduleClass) {
        // a flex module's permissions are kept under its DCM type, e.g. "FlexModuleAugmentedReality"
        // under "AugmentedReality"
        String type = moduleData.dataType;
        if (type.startsWith(ModuleConstants.MCDModuleTypes.FLEX_MODULE)) {
            type = type.substring(ModuleConstants.MCDModuleTypes.FLEX_MODULE.length());
        }
        // A type with no entry needs no permissions, so it is treated as granted at once.
        String[] permissions = ModuleConstants.MAP_MODULE_PERMISSIONS.get(type);
        if (permissions == null) {
            mListener.onModulePermissionsGranted();
            createModule(moduleData, moduleClass);
            return;
        }
        // onNext gets true only when every permission asked for is granted. An error is reported
        // the same way as a refusal.
        RxPermissions.getInstance(mActivity).request(permissions).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                mListener.onModuleLoaderError(ERR_PERMISSIONS_NOT_GRANTED);
            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    mListener.onModulePermissionsGranted();
                    createModule(moduleData, moduleClass);
                } else {
                    mListener.onModuleLoaderError(ERR_PERMISSIONS_NOT_GRANTED);
                }
            }
        });
    }

    private void createModule(ConfigJsonModuleData moduleData, Class<?> moduleClass) {
        try {
            // This needs an accessible no-argument constructor; otherwise the load ends with
            // ERR_NO_MODULE_CLASS.
            Fragment fragment = (Fragment) moduleClass.newInstance();
            Bundle args = new Bundle();
            // This is the same key SmartDetailViewFragment.newInstance uses for the module id.
            args.putString("key_mboId", moduleData.mboId);
            // a registration module opens on its input view until a registration is stored, then
            // on its detail view
            if (ModuleConstants.MCDModuleTypes.REGISTRATION_MODULE.equals(moduleData.dataType)) {
                args.putString("key_shown_fragment_type", TextUtils.isEmpty(SmartAppCredentials.getInstance(mActivity).getMUG())
                        ? RegistrationModule.REG_SHOW_INPUT_VIEW : RegistrationModule.REG_SHOW_DETAIL_VIEW);
            }
            fragment.setArguments(args);
            // The fragment is only handed over here; the listener decides how to show it.
            mListener.onModuleLoaderComplete(fragment);
        } catch (InstantiationException | IllegalAccessException e) {
            DebugLog.ex(e);
            mListener.onModuleLoaderError(ERR_NO_MODULE_CLASS);
        }
    }
}
