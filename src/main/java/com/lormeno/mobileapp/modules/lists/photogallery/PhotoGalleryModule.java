package com.lormeno.mobileapp.modules.lists.photogallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

/**
 * The "PhotoGalleryListModule" module: the gallery's photos at the module's content URL, to which
 * photos are added at its upload URL, in categories its module config's classOptions give. The
 * module loader checks its location permissions before it is made.
 */
public class PhotoGalleryModule extends SmartModuleBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment() {
        String configJson = (mModuleConfigJO != null) ? mModuleConfigJO.toString() : "{}";
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, PGListFragment.newInstance(mSelectedMboId,
                AppConfigUtility.getServerUrl(mSmartActivity, mModuleConfigData.contentUrl), configJson,
                AppConfigUtility.getServerUrl(mSmartActivity, mModuleConfigData.uploadUrl)), "PGListFragment", false, true);
    }
}
