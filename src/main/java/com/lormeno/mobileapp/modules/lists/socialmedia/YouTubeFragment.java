/*
 * Shows a feed-driven list and, while the fragment is visible, keeps a social media updater
 * polling on the user's auto-refresh interval. The updater is created lazily on the first resume
 * that has a positive interval and is started on each such resume. It is cancelled on pause, or on
 * resume when the interval setting is zero or less.
 */
package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;

import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.updaters.SocialMediaUpdater;

/**
 * This module displays YouTube videos in a list view and is a subclass of the RssFeedListFragment.
 */

public class YouTubeFragment extends RssFeedListFragment {

    private static final String TAG = YouTubeFragment.class.getSimpleName();

    private SocialMediaUpdater mYouTubeUpdater = null;

    /**
     * The module id and content url travel in the fragment arguments so they survive the fragment
     * being recreated by the system.
     */
    public static YouTubeFragment newInstance(String mboId, String contentUrl) {
        YouTubeFragment frag = new YouTubeFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", contentUrl);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        long autoRefreshInterval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        // Zero or a negative value disables auto refresh, so an updater left over from an earlier
        // resume is cancelled rather than restarted.
        if (autoRefreshInterval > 0) {
            if (mYouTubeUpdater == null) {
                // The single updater instance is reused across resume and pause cycles and is only
                // started or cancelled afterwards.
                mYouTubeUpdater = new SocialMediaUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            }
            mYouTubeUpdater.startSocialMediaUpdater(autoRefreshInterval);
        } else if (mYouTubeUpdater != null) {
            mYouTubeUpdater.cancelUpdater();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mYouTubeUpdater != null) {
            mYouTubeUpdater.cancelUpdater();
        }
    }

}
