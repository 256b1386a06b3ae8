/*
 * Combines the cropped photo with an overlay in a square container and lets the user either zoom
 * and pan the photo or move, scale and rotate the overlay. The arguments bring the photo plus the
 * overlay index and transform from the previous screen, and the index is stored in mCurrentImage
 * before getOverlayBitmap reads it. Two buttons switch which of the two views is enabled, and a
 * separate swipe view changes the overlay through the base class listener. A help dialog is shown
 * until it has been acknowledged, and pressing next sends a snapshot of the container to the
 * module.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.VirtualGalleryPrefs;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;

/**
 * Screen where the photo and overlay are combined. Lets users move and zoom either the photo
 * or the overlay.
 */
public class EditViewFragment extends AugmentedRealityFragmentBase {

    /**************************************************************
     * Member Variable Definitions
     **************************************************************/
    private RelativeLayout mContainerView = null;
    private ZoomableView mImageZoomableView = null;
    private VirtualGalleryPrefs mVGPrefs;

    private Button mBtnOverlay = null;
    private Button mBtnImage = null;

    //--------------------------------------------------------------------------------
    // Instance Methods
    //--------------------------------------------------------------------------------

    /**
     * @param mboId      The module's mboid
     * @param bitmap     The photo bitmap shown behind the overlay
     * @param scaleVal   The scale value from the previous screen
     * @param angleVal   The angle value from the previous screen
     * @param xPositionVal The X position value from the previous screen
     * @param yPositionVal The Y position value from the previous screen
     * @param overlayIndex  The overlay index from the previous screen
     * @param backStackCount The current back stack count
     */
    public static EditViewFragment newInstance(String mboId,
                                               Bitmap bitmap,
                                               int overlayIndex,
                                               float scaleVal,
                                               float angleVal,
                                               float xPositionVal,
                                               float yPositionVal,
                                               int backStackCount) {
        // The transform values are stored as floats under the base class keys; onCreateView reads
        // them back, and getFloat gives 0 for any that are absent.
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, bitmap);
        args.putFloat(KEY_OVERLAY_SCALE, scaleVal);
        args.putFloat(KEY_OVERLAY_ANGLE, angleVal);
        args.putFloat(KEY_OVERLAY_POS_X, xPositionVal);
        args.putFloat(KEY_OVERLAY_POS_Y, yPositionVal);
        args.putInt(KEY_OVERLAY_IMAGE, overlayIndex);
        args.putInt("key_backstack_count", backStackCount);

        EditViewFragment fragment = new EditViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown whenever vg_has_run reads false; since it is not cancelable, the OK
        // button is the only way to close it.
        mVGPrefs = VirtualGalleryPrefs.getInstance(mSmartActivity);
        boolean hasRan = mVGPrefs.getBooleanValue("vg_has_run", false);

        if (!hasRan) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mSmartActivity);
            builder.setTitle(R.string.pinch_zoom).setMessage(R.string.edit_view_help_text).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only the OK button reports the dialog as seen, through commitVGInfo(true).
                    mVGPrefs.commitVGInfo(true);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.edit_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.layout_ar_edit_view, null);
        setToolbarTitle(mSmartActivity.getString(R.string.Edit));

        Bundle args = getArguments();

        if (args != null) {

            Bitmap bitmap = args.getParcelable(KEY_IMAGE_BITMAP);
            float scaleVal = args.getFloat(KEY_OVERLAY_SCALE);
            float angleVal = args.getFloat(KEY_OVERLAY_ANGLE);
            float xPositionVal = args.getFloat(KEY_OVERLAY_POS_X);
            float yPositionVal = args.getFloat(KEY_OVERLAY_POS_Y);
            //To access the overlay image
            mCurrentImage = args.getInt(KEY_OVERLAY_IMAGE);

            // Full width and a height equal to the screen width make the container square, e.g.
            // 1080 x 1080 on a 1080 px wide display.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getSquareViewHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            //Set RelativeLayout and image dimensions
            mContainerView = (RelativeLayout) myView.findViewById(R.id.editViewCompositeLayout);
            // The drawing cache is enabled so that handleNavButtonClick can snapshot the photo and
            // the overlay together.
            mContainerView.setDrawingCacheEnabled(true);
            mContainerView.setLayoutParams(params);

            //Load the passed-in photo
            mImageZoomableView = (ZoomableView) myView.findViewById(R.id.editViewImageFrame);
            mImageZoomableView.setDefaultScale(ZoomableView.DEFAULT_SCALE_FILL);
            mImageZoomableView.setImageBitmap(bitmap);

            mOverlayRotateZoomableView = (ZoomableRotateView) myView.findViewById(R.id.editViewOverlayFrame);
            // This call reads mCurrentImage, which is set from the arguments just above, so it
            // must stay after that assignment; if no bitmap is found, the passed scale, angle and
            // position are not applied.
            Bitmap overlayBitmap = getOverlayBitmap();
            if (overlayBitmap != null) {
                mOverlayRotateZoomableView.setBitmap(overlayBitmap, scaleVal, angleVal, xPositionVal, yPositionVal);
            }

            mBtnImage = (Button) myView.findViewById(R.id.editViewBtnImage);
            mBtnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditImageMode();
                }
            });

            mBtnOverlay = (Button) myView.findViewById(R.id.editViewBtnOverlay);
            mBtnOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditOverlayMode();
                }
            });
            // The screen opens in overlay mode: the overlay view is enabled, the photo is fixed
            // and the overlay button is shown pressed.
            setEditOverlayMode();

            ImageView swipeView = (ImageView) myView.findViewById(R.id.ar_edit_swipe_view);
            // Swipes are read from a separate view and change only which overlay bitmap
            // mOverlayRotateZoomableView shows.
            setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
        }
        return myView;
    }

    /**
     * At any time exactly one of the photo and overlay views is enabled; this method and
     * setEditOverlayMode keep that rule and show it on the buttons.
     */
    private void setEditImageMode() {
        mOverlayRotateZoomableView.setEnabled(false);
        mImageZoomableView.setEnabled(true);
        setButtonDown(mBtnImage);
        setButtonUp(mBtnOverlay);
    }

    private void setEditOverlayMode() {
        mOverlayRotateZoomableView.setEnabled(true);
        mImageZoomableView.setEnabled(false);
        setButtonUp(mBtnImage);
        setButtonDown(mBtnOverlay);
    }

    /**
     * The active mode's button is disabled, so tapping it again does nothing, while the other
     * button stays clickable.
     */
    private void setButtonDown(Button theBtn) {
        theBtn.setBackgroundColor(mRes.getColor(R.color.edit_view_button_down_color));
        theBtn.setEnabled(false);
    }

    private void setButtonUp(Button theBtn) {
        theBtn.setBackgroundColor(mRes.getColor(R.color.edit_view_button_up_color));
        theBtn.setEnabled(true);
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_next) {
            // The snapshot holds whatever the container draws, with the photo and overlay in their
            // current positions; if it is null, nothing is sent.
            Bitmap composite = getDrawingCacheBitmap(mContainerView);
            if (composite != null) {
                mFlexModule.onEditViewCompleted(composite, mBackStackCount);
            }
        }
    }
}
