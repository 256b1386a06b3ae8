package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

/**
 * Base Fragment class that all Fragments should derive from.
 */
public abstract class FragmentBase extends Fragment {

    protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;

    /**
     * Set only when attached to a SmartModuleActivity, and null otherwise. While null, onStart
     * skips its work, configureModuleContainerSize returns false and setBlockBack does nothing.
     */
    protected SmartModuleActivity mSmartActivity;

    protected String mViewName;

    /** Indicates if analytics should be sent. **/
    protected boolean mTrackAnalytics;


    protected SmartToolbar mSmartToolbar;
    protected SmartBottomNavView mSmartBottomNav;

    /** Blocks Fragment from going back to previous Fragment. */
    protected boolean mBlockBack = false;


    /**
     * Root means no view name: null and empty both count. SmartFragmentBase replaces this test
     * with its own.
     */
    public boolean isModuleRootFragment() {
        return TextUtils.isEmpty(mViewName);
    }

    @Override
    public void onAttach(Context context) {
        DebugLog.method(7);
        super.onAttach(context);

        // This is tested before ActivityBase, so a context matching both takes this branch and
        // also gets mSmartActivity and the analytics flag. Other ActivityBase hosts get only the
        // toolbar and bottom nav.
        if (context instanceof SmartModuleActivity) {

            mSmartActivity = ((SmartModuleActivity) context);

            mSmartToolbar = mSmartActivity.getSmartToolbar();
            mSmartBottomNav = mSmartActivity.getSmartBottomNav();

            mTrackAnalytics = mSmartActivity.isUsingAnalytics();
        } else if (context instanceof ActivityBase) {
            mSmartToolbar = ((ActivityBase) context).getSmartToolbar();
            mSmartBottomNav = ((ActivityBase) context).getSmartBottomNav();
        }

        // This runs for any context, so subclasses can read module config prefs once
        // super.onAttach returns.
        mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(5, savedInstanceState);
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            mViewName = b.getString("key_view_name");
        }

        DebugLog.method(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.method(7, inflater, container, savedInstanceState);

        // Fragment's default returns null, so subclasses must supply the layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        DebugLog.method(7);
        super.onStart();

        //  Set the current module fragment on the LaunchedModules instance.
        if (mSmartActivity != null) {
            // Every start registers this fragment, so the most recently started module fragment
            // becomes the current one.
            LaunchedModules.getInstance().setCurrentModuleFragment(this);

            //  Set appropriate icon on the Toolbar.
            if (mSmartToolbar != null && mSmartToolbar.getUpIconWrapper() != null) {
                mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(this);
            }

            if (mSmartActivity.getFlyoutMenu() != null) {
                mSmartActivity.getFlyoutMenu().syncState();
            }
        }
    }

    @Override
    public void onResume() {
        DebugLog.method(7);
        super.onResume();
        // This runs on every resume, including a return from another screen, so analytics fire
        // each time the fragment is shown again.
        logAnalytics();
    }

    @Override
    public void onPause() {
        DebugLog.method(7);
        super.onPause();
    }

    @Override
    public void onStop() {
        DebugLog.method(7);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DebugLog.method(7);
        super.onDestroy();
    }

    /**
     * Sends analytics when the module fragment is entered.
     */
    protected abstract void logAnalytics();

    /**
     * Shows or hides the Toolbar and Bottom Nav View based on the view name passed
     * to this method.
     *
     * @param viewName The view name used to determine if the Toolbar and Bottom Nav View should
     *        be shown or hidden.
     */
    protected void setToolbarBottomNavViewVisibility(String viewName) {
        // Order is toolbar, then bottom nav, then container size.
        DebugLog.method(7);

        // Set the Toolbar visibility.
        if (mSmartToolbar != null) {
            mSmartToolbar.showOrHide(mSmartActivity, viewName);
        }

        // Set the Bottom Nav View visibility.
        if (mSmartBottomNav != null) {
            mSmartBottomNav.showOrHide();
        }

        // Modify the size of the Module container.
        configureModuleContainerSize();
    }

    /**
     * Sets the size of the Module container to the <i>usable</i> width and height of the
     * device.
     *
     * @return {@code true} if the size was set, {@code false} otherwise.
     */
    protected boolean configureModuleContainerSize() {
        boolean success = false;

        DebugLog.method(7);

        if (mSmartActivity != null) {
            // This returns false and leaves the size unchanged when no SmartModuleActivity is
            // attached or the layout has no module_container.
            View v = mSmartActivity.findViewById(R.id.module_container);
            if (v != null) {
                // New FrameLayout params replace the container's existing ones, dropping any
                // margins or gravity set in the layout.
                ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);

                v.setLayoutParams(lp);

                success = true;
            }
        }

        return success;
    }

    /**
     * Blocks/unblocks this Fragment from going back to the previous Fragment when the 'Back' button on the
     * 'Up Icon' wrapper is pressed.
     *
     * @param block If {@code true}, the 'Back' button will be disabled, if {@code false},
     *        it will be enabled.
     */
    public void setBlockBack(boolean block) {
        DebugLog.method(7);

        // mBlockBack changes only when the host is an ActivityBase with an action bar; otherwise
        // the call has no effect. The Up arrow is hidden while back is blocked.
        if (mSmartActivity instanceof ActivityBase) {
            ActionBar ab = mSmartActivity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(!block);
                mBlockBack = block;
            }
        }
    }

    /**
     * Sets the background color, and if present, the background image, on the 'module_layout' widget.
     * The color is set first and then replaced by the image if one is present.
     */
    public void setBackground() {
        DebugLog.method(5);

        // Set the background color on the 'module_layout' element.
        int color = SmartApplication.getBackgroundColor();
        // The color is applied first so it remains when no image follows.
        mSmartActivity.findViewById(R.id.module_layout).setBackgroundColor(color);

        // Set the background image (if any) on the 'module_layout' element.
        int bkgdResId = SmartApplication.getBackgroundResId();

        // The resized drawable is cached in a static field and built only while that field is
        // null, then shared by every fragment. A later change to the resource id does not rebuild
        // it.
        if (SmartApplication.sBackgroundDrawable == null) {
            SmartApplication.sBackgroundDrawable = ImageUtils.resizeImage(getActivity(), bkgdResId);
        }

        // The color set above stays visible unless the resource id is positive.
        if (bkgdResId > 0) {
            mSmartActivity.findViewById(R.id.module_layout).setBackgroundDrawable(SmartApplication.sBackgroundDrawable);
        }

        DebugLog.method(6);
    }
}
