package com.lormeno.mobileapp.updaters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedListFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Reloads a module's feed on an interval, on the main looper, until cancelled. A feed that has
 * changed reaches the module's list through RssFeedListFragment.loadFeed.
 */
public class SocialMediaUpdater {

    private final Context mContext;
    private final String mContentUrl;
    private final String mMboId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            DebugLog.d("reloading feed of " + mMboId);
            RssFeedListFragment.loadFeed(mContext, mMboId, mContentUrl, true);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public SocialMediaUpdater(Context context, String contentUrl, String mboId) {
        mContext = context.getApplicationContext();
        mContentUrl = contentUrl;
        mMboId = mboId;
    }

    /**
     * Reloads the feed every interval milliseconds from now on, in place of any earlier schedule.
     */
    public void startSocialMediaUpdater(long interval) {
        cancelUpdater();
        mInterval = interval;
        mHandler.postDelayed(mUpdate, interval);
    }

    /**
     * Stops the reloads.
     */
    public void cancelUpdater() {
        mHandler.removeCallbacks(mUpdate);
    }
}
