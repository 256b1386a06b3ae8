package com.lormeno.mobileapp.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartOptionsMenu;
import com.lormeno.mobileapp.services.AnalyticsTrackService;

/**
 * A module fragment: a view_content container into which the module puts the fragment that shows
 * it.
 */
public abstract class SmartModuleBase extends SmartFragmentBase {

    /** Which of its fragments the module shows, ex: its input or its detail view. */
    protected String mShownFragmentType;

    /** The module's options menu items. */
    protected SmartOptionsMenu mSmartOptionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSmartOptionsMenu = new SmartOptionsMenu(getActivity());
        setHasOptionsMenu(true);
    }

    public void setShownFragmentType(String shownFragmentType) {
        mShownFragmentType = shownFragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.module_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            inflateModuleFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setBackground();
        setToolbarBottomNavViewVisibility(mViewName);
    }

    /**
     * Puts the module's fragment into R.id.view_content.
     */
    protected abstract void inflateModuleFragment();

    @Override
    protected void logAnalytics() {
        if (mTrackAnalytics && mModuleConfigData != null) {
            AnalyticsTrackService.trackModule(mSmartActivity, mModuleConfigData.dataType, mSelectedMboId);
        }
    }
}
