package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * Follows a ModuleLoader through the steps of loading one module.
 */
public interface OnModuleLoaderStateChange {
    /** Loading has begun. */
    void onModuleLoaderStart();

    /** The module's data tables are ready. */
    void onModuleContentTableReady();

    /** The module config JSON has been fetched and stored. */
    void onModuleContentReady();

    /** The module was found in the app config. */
    void onModuleConfigDataReady(ConfigJsonModuleData configData);

    /** The module's fragment is made and ready to show. */
    void onModuleLoaderComplete(Fragment fragment);

    /** Loading stopped; ModuleLoader.getMsgString(errCode) tells why. 14: permissions not granted. */
    void onModuleLoaderError(int errCode);

    /** Every permission the module needs is granted. */
    void onModulePermissionsGranted();
}
