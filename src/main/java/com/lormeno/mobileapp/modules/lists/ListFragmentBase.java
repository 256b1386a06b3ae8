package com.lormeno.mobileapp.modules.lists;

import android.support.v4.app.ListFragment;
import android.text.TextUtils;

/**
 * Base of the app's list fragments.
 */
public class ListFragmentBase extends ListFragment {
    protected String mViewName;

    /**
     * Root means no view name, as for FragmentBase.
     */
    public boolean isModuleRootFragment() {
        return TextUtils.isEmpty(mViewName);
    }
}
