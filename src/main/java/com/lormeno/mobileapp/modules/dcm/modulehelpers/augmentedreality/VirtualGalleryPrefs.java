package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The augmented reality (virtual gallery) screens' own settings: whether the edit view's help
 * has been seen ("vg_has_run").
 */
public class VirtualGalleryPrefs {
    private static final String FILE_VIRTUAL_GALLERY = "VirtualGallery";
    private static final String KEY_HAS_RUN = "vg_has_run";

    private SharedPreferences mPrefs;

    private VirtualGalleryPrefs(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(FILE_VIRTUAL_GALLERY, Context.MODE_PRIVATE);
    }

    /**
     * Returns the settings of the app that context belongs to.
     */
    public static VirtualGalleryPrefs getInstance(Context context) {
        return new VirtualGalleryPrefs(context);
    }

    /**
     * The stored value of key, or defValue when none is stored.
     */
    public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * Stores whether the edit view has run ("vg_has_run"), so its help shows only before.
     */
    public void commitVGInfo(boolean hasRun) {
        mPrefs.edit().putBoolean(KEY_HAS_RUN, hasRun).commit();
    }
}
