package com.lormeno.mobileapp.modules.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;

/**
 * Base of the app's list fragments.
 */
public class ListFragmentBase extends ListFragment {
    protected String mViewName;

    /** Set only when attached to a SmartModuleActivity, and null otherwise. */
    protected SmartModuleActivity mSmartActivity;
    protected SmartToolbar mSmartToolbar;
    protected SmartBottomNavView mSmartBottomNav;

    /**
     * Root means no view name, as for FragmentBase.
     */
    public boolean isModuleRootFragment() {
        return TextUtils.isEmpty(mViewName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SmartModuleActivity) {
            mSmartActivity = (SmartModuleActivity) context;
            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemLongPress((ListView) parent, row, position, (int) id);
                return true;
            }
        });
    }

    /**
     * Called when a row of the list is long-pressed; lists that act on it override this.
     */
    public void onListItemLongPress(ListView listView, View view, int position, int id) {
    }

    /**
     * Shows or hides the toolbar and the bottom nav as the app config has them, as
     * FragmentBase does.
     */
    protected void setToolbarBottomNavViewVisibility(String viewName) {
        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, viewName);
        }
        if (mSmartBottomNav != null) {
            mSmartBottomNav.showOrHide();
        }
    }
}
