package com.lormeno.mobileapp.components.launchedmodules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.modules.SmartFragmentBase;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers how modules were opened and which module fragment is shown.
 */
public class LaunchedModules {
    private static LaunchedModules sInstance;

    private Fragment mCurrentModuleFragment;
    private final Set<String> mFlyoutOrBottomNavModuleIds = new HashSet<>();
    private String mSplashScreenModuleId;
    private String mRestoredModuleId;

    public static synchronized LaunchedModules getInstance() {
        if (sInstance == null) {
            sInstance = new LaunchedModules();
        }
        return sInstance;
    }

    /**
     * Records an opened module. The first module opened is the one the app's start shows.
     */
    public void addLaunchedModule(String moduleId, boolean fromFlyoutOrBottomNav) {
        if (mSplashScreenModuleId == null) {
            mSplashScreenModuleId = moduleId;
        }
        if (fromFlyoutOrBottomNav) {
            mFlyoutOrBottomNavModuleIds.add(moduleId);
        }
    }

    public void setCurrentModuleFragment(Fragment fragment) {
        mCurrentModuleFragment = fragment;
        mRestoredModuleId = null;
    }

    /**
     * Makes the module current again, for a fragment of it that is not its module fragment.
     */
    public void restoreCurrentModule(String moduleId) {
        if (moduleId != null && !moduleId.equals(getCurrentModuleId())) {
            mCurrentModuleFragment = null;
            mRestoredModuleId = moduleId;
        }
    }

    /**
     * True when the module was opened from the flyout or the bottom nav.
     */
    public boolean isModuleFromFlyoutOrBottomNav(String moduleId) {
        return moduleId != null && mFlyoutOrBottomNavModuleIds.contains(moduleId);
    }

    /**
     * True for the module the app's start opened.
     */
    public boolean isModuleFromSplashScreen(String moduleId) {
        return moduleId != null && moduleId.equals(mSplashScreenModuleId);
    }

    /**
     * The module id of the fragment shown last (or of the module restored since), or null.
     */
    public String getCurrentModuleId() {
        if (mCurrentModuleFragment instanceof SmartFragmentBase) {
            return ((SmartFragmentBase) mCurrentModuleFragment).getModuleId();
        }
        return mRestoredModuleId;
    }
}
