package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

/**
 * The "YouTube" module: shows the video feed at the module's content URL; a path such as
 * "/modules/youtube_feed.xml" is put behind the back office URL.
 */
public class YouTubeModule extends SmartModuleBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflateModuleFragment();

        return view;
    }

    @Override
    protected void inflateModuleFragment() {
        String contentUrl = AppConfigUtility.getServerUrl(mSmartActivity, mModuleConfigData.contentUrl);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content,
                YouTubeFragment.newInstance(mSelectedMboId, contentUrl), null, false, true);
    }
}
