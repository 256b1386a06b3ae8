package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.database.tables.ClassOptionsTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;

/**
 * Helpers for loading and showing modules.
 */
public class ModuleUtilities {

    /** Set when the toolbar's up arrow asked for the previous screen. */
    public static boolean sBackPressed = false;

    /**
     * The class that shows a module type, and whether that module can't show without its module
     * config JSON.
     */
    public static class ModuleInfo {
        public final String mClassName;
        public final boolean mRequiresConfig;

        public ModuleInfo(String className, boolean requiresConfig) {
            mClassName = className;
            mRequiresConfig = requiresConfig;
        }
    }

    /**
     * The id of the module the app lands on: the first tab, else the flyout's default module, else
     * the first module.
     */
    public static String getIdForDefaultLanding(SmartModuleActivity activity) {
        return SmartAppCredentials.getInstance(activity).getHomeScreenModuleId();
    }

    /**
     * The string stored under key in the named preferences, or null.
     */
    public static String getStringValueFromSharedPreferences(Context context, String key, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Shows fragment in the container view, replacing what it held, optionally on the back stack.
     */
    public static void replaceFragment(SmartModuleActivity activity, int containerId, Fragment fragment, String tag,
                                       boolean addToBackStack, boolean allowStateLoss) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    /**
     * The fragment the activity holds under tag, shown or on the back stack; null for none.
     */
    public static Fragment getFragmentByTag(SmartModuleActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Fills the module's class options table from its module config: each option not yet stored
     * is added as a root option of the data table's classification column.
     */
    public static void generateClassOptionsDataTable(SmartModuleActivity activity, ConfigJsonDCMData configJsonData, String mboId) {
        ClassOptionsTable table = new ClassOptionsTable(activity, mboId);
        for (int i = 0; i < configJsonData.classOptionsData.getClassOptionCount(); i++) {
            ConfigJsonClassOptionData option = configJsonData.classOptionsData.getClassOption(i);
            if (option != null) {
                table.insertRowIfNotExists(0, option, ListDataTable.COL_CLASSIFICATION);
            }
        }
    }
}
