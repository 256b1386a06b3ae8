/*
 * Provides the shared behaviour of the augmented-reality screens, which crop a photo and combine
 * it with an overlay. On attach it keeps the hosting activity, its resources, the app config and
 * the module fragment found in module_layout. On create it reads the mboid and back stack count
 * from the arguments and loads that module's overlay rows from FlexOverlayDataTable. The overlay
 * rows and the index mCurrentImage are shared state: getOverlayBitmap decodes the row at that
 * index from the image cache, and the swipe listener moves the index with wrap-around and then
 * asks for the new bitmap. Subclasses handle the nav button and use the drawing-cache and toolbar
 * helpers.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.OnSwipeTouchListener;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;

/**
 * Holds the common code between the purpose screens
 */
public abstract class AugmentedRealityFragmentBase extends FragmentBase implements FlexModuleAR.OnAugmentedRealityNavButton {
    //--------------------------------------------------------------------------------
    // Constant Variables
    //--------------------------------------------------------------------------------
    protected static final String KEY_IMAGE_BITMAP = "image_bitmap";
    /**
     * Argument keys for the overlay transform and index handed from one screen to the next; each
     * subclass puts and gets a value with the same constant, so the values must stay distinct from
     * each other.
     */
    protected static final String KEY_OVERLAY_SCALE = "overlay_scale";
    protected static final String KEY_OVERLAY_ANGLE = "overlay_angle";
    protected static final String KEY_OVERLAY_POS_X = "overlay_pos_x";
    protected static final String KEY_OVERLAY_POS_Y = "overlay_pos_y";
    protected static final String KEY_OVERLAY_IMAGE = "overlay_image";
    protected static final String KEY_MBOID = "mboid";



    /**************************************************************
     * Member Variable Definitions
     **************************************************************/
    protected ZoomableRotateView mOverlayRotateZoomableView;
    /**
     * Overlay rows for mMboId, each read for its URL column by getOverlayBitmap; the list is null
     * until onCreate has run.
     */
    protected ArrayList<ContentValues> mOverlayImages;
    protected String mMboId;
    /**
     * Index into mOverlayImages of the overlay on screen; the swipe listener keeps it in
     * 0..size-1, and getOverlayBitmap returns null when it is out of range.
     */
    protected int mCurrentImage = 0;
    protected AndroidAppConfigJsonData mAppData;
    /**
     * Set to one more than the key_backstack_count argument and passed on to the module when a
     * screen completes; a missing key gives 1, since getInt defaults to 0, and it stays 0 when
     * there are no arguments at all.
     */
    protected int mBackStackCount;
    /**
     * Assigned only when the fragment in module_layout is a FlexModule and not null; otherwise it
     * stays null.
     */
    protected FlexModuleAR mFlexModule;

    protected ActivityBase mSmartActivity;
    protected Resources mRes;

    //--------------------------------------------------------------------------------
    // Instance Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ActivityBase; the cast throws ClassCastException for any other
        // context.
        mSmartActivity = (ActivityBase) context;
        mRes = mSmartActivity.getResources();
        mAppData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();
        if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModule) {
            FlexModuleAR flexModule = (FlexModuleAR) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if(flexModule != null) {
                mFlexModule = flexModule;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            mMboId = args.getString(KEY_MBOID);
            mBackStackCount = args.getInt("key_backstack_count") + 1;
        }

        // Runs even without arguments, in which case mMboId is null; the new list replaces any
        // earlier one, while mCurrentImage is not reset here.
        FlexOverlayDataTable table = new FlexOverlayDataTable(mSmartActivity, mMboId);
        mOverlayImages = table.rawQueryTable(table.queryOverlayImageTable());

    }

    @Override
    public void onResume() {
        super.onResume();
        // While an AR screen is visible the toolbar is shown and the bottom nav hidden, each only
        // if the app config enables that bar.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.show();
        }
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.hide();
        }
        configureModuleContainerSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both bars are shown again on pause, so the screen that follows gets the bottom nav back.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.show();
        }
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
            mSmartBottomNav.show();
        }
        configureModuleContainerSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The static flag is checked on every transition, so changing it affects the next enter or
        // exit animation of any screen built on this class.
        if (AnimationUtilities.sDisableFragmentAnimations) {
            return AnimationUtilities.disableTransitionAnimation();
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Returns a value equal to the available screen width.
     *
     * @return height in pixels
     */
    protected int getSquareViewHeight() {
        WindowManager wm = mSmartActivity.getWindowManager();
        Display d = wm.getDefaultDisplay();
        // Both sides of the square edit area use the display width, e.g. 1080 on a 1080 x 1920
        // portrait display.
        return d.getWidth();
    }

    /**
     * Returns a bitmap copy of the view's drawing cache
     *
     * @param view
     */
    protected Bitmap getDrawingCacheBitmap(View view) {
        // buildDrawingCache renders the view's current content into its cache, and getDrawingCache
        // returns it; the result goes through Bitmap.createBitmap before it is handed back.
        view.invalidate();
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    protected void setToolbarTitle(String title) {

        // navBarColorText must be in a form Color.parseColor accepts, such as #RRGGBB, or it
        // throws IllegalArgumentException; the span then colours the whole title, from 0 to its
        // length.
        int textColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorText);

        SpannableString stitle = new SpannableString(title);
        stitle.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), 0);

        if (mSmartToolbar != null) {
            mSmartToolbar.setToolbarTitle(stitle);
        }
    }

    /**
     * Releases memory taken up by the provided bitmap
     */
    protected void recycleBitmap(Bitmap bit) {
        bit.recycle();
    }

    /**
     *  Returns the bitmap file associated with 'mCurrentImage'
     */
    protected Bitmap getOverlayBitmap(){
        if(mOverlayImages != null ) {
            //Verify list has enough items first
            if(mOverlayImages.size() > mCurrentImage) {
                ContentValues map = mOverlayImages.get(mCurrentImage);
                String url = map.getAsString(FlexOverlayDataTable.COL_URL);
                // Cached images are named by the hash code of their URL inside the cache dir's
                // images folder; decodeFile returns null when that file is absent or can't be
                // decoded, and the method then returns null.
                String fileName = String.valueOf(url.hashCode());
                Bitmap bitLarge = BitmapFactory.decodeFile(mSmartActivity.getCacheDir() + "/images/" + fileName);
                if(bitLarge != null) {
                    // Scaling happens only when a side exceeds the screen width: with width 1080,
                    // a 2000 x 800 image goes to ImageUtils.scaleImage with a 1080 x 1080 target,
                    // while a 900 x 900 image is returned as decoded.
                    if (bitLarge.getWidth() > getSquareViewHeight() || bitLarge.getHeight() > getSquareViewHeight()) {
                        int viewHeight = getSquareViewHeight();
                        return ImageUtils.scaleImage(bitLarge, viewHeight, viewHeight, bitLarge.getWidth(), bitLarge.getHeight());
                    } else {
                        return bitLarge;
                    }
                }
            }
        }
        return null;
    }

    /**
     *  Attaches a gesture detector to the view to allow users to swipe from right to left or vice versa to change overlays
     */
    protected void setOnSwipeTouchListener(ImageView swipeView, ZoomableRotateView overlayView) {
        // Each call creates a new listener bound to the given overlay view, so the view that
        // receives swipes can differ from the view that is animated.
        swipeView.setOnTouchListener(new VirtualPGOnSwipeTouchListener(overlayView));
    }

    @Override
    protected void logAnalytics() {

    }

    /**
     * The onSwipeTouchListener for swiping through overlays. Is defined once to prevent code redundancy and is attached
     * to the view it is needed on.
     */
    private class VirtualPGOnSwipeTouchListener extends OnSwipeTouchListener {
        /**
         * Overlay view that is animated and updated on each horizontal swipe; when it is null, a
         * swipe only changes the index.
         */
        private ZoomableRotateView mOverlayView;

        public VirtualPGOnSwipeTouchListener(ZoomableRotateView overlayView) {
            mOverlayView = overlayView;
        }

        @Override
        public void onSwipeLeft() {
            if (mOverlayImages != null) {
                //Verifies there are images to get first
                if(mOverlayImages.size() > 0) {
                    /** Wraps back to the first overlay after the last one
                     */
                    if(mCurrentImage < mOverlayImages.size()-1) {
                        // With 3 overlays the index runs 0, 1, 2 and then back to 0.
                        mCurrentImage++;
                    } else {
                        mCurrentImage = 0;
                    }
                }else{
                    // An empty list pins the index at 0, which getOverlayBitmap then treats as out
                    // of range.
                    mCurrentImage = 0;
                }
                //Animate out, then show the new overlay
                if(mOverlayView != null) {
                    // The out animation runs first and the next bitmap is loaded in its end
                    // callback, so the old overlay stays visible while it slides away.
                    Animation a = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_left);
                    if (a != null) {
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}
                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Animation b = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_right);
                                Bitmap bitmap = getOverlayBitmap();
                                // If the next overlay can't be loaded, the previous bitmap stays
                                // and is animated back in.
                                if (bitmap != null) {
                                    mOverlayView.setBitmap(bitmap);
                                }
                                mOverlayView.startAnimation(b);
                            }
                        });
                        mOverlayView.startAnimation(a);
                    }
                }
            }
        }

        @Override
        public void onSwipeRight() {
            // Moves back with wrap-around: with 3 overlays the index runs 2, 1, 0 and then back to
            // 2; an empty list leaves it at 0.
            if (mCurrentImage > 0) {
                mCurrentImage--;
            } else if (mOverlayImages.size() > 0) {
                mCurrentImage = mOverlayImages.size() - 1;
            }
            //Animate out, then show the new overlay
            if(mOverlayView != null) {
                Animation a = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_right);
                if (a != null) {
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation b = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_left);
                            Bitmap bitmap = getOverlayBitmap();
                            if (bitmap != null) {
                                mOverlayView.setBitmap(bitmap);
                            }
                            mOverlayView.startAnimation(b);
                        }
                    });
                    mOverlayView.startAnimation(a);
                }
            }
        }

        /**
         * Vertical swipes do nothing.
         */
        @Override public void onSwipeTop() {
        }
        @Override public void onSwipeBottom() {
        }
    }
}
