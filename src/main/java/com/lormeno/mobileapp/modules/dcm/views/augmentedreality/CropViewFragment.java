/*
 * Shows the photo passed in the arguments in a zoomable view under a fixed square crop box; when
 * the next button is pressed, it cuts that box out of a snapshot of the container and hands the
 * result to the module. The box starts at the top-left corner, and its side is the smaller of the
 * screen width and the height left below the toolbar and status bar. Cropping draws the snapshot
 * onto a transparent canvas clipped to the box, then extracts that region, limited to the
 * snapshot's bounds.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;

/**
 * Allows user to crop down the photo to be seen on screen
 */
public class CropViewFragment extends AugmentedRealityFragmentBase {

    private static final String TAG = CropViewFragment.class.getSimpleName();
    /**************************************************************
     * Member Variable Definitions
     **************************************************************/
    private FrameLayout mImageContainer = null;

    private ImageView mGrayRect;
    private ImageView mCropRect;
    private ImageView mPreview;

    //The top left coordinate of the cropping box
    private Point mCropTL;

    //The bottom right coordinate of the cropping box
    private Point mCropBR;

    private ZoomableView mImageZoomableView;


    //--------------------------------------------------------------------------------
    // Instance Methods
    //--------------------------------------------------------------------------------
    public static CropViewFragment newInstance(String mboId, Bitmap bitmap, int backStackCount) {
        // The photo travels as a Parcelable argument and is read back in onCreateView; the base
        // class onCreate adds one to the back stack count.
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        args.putParcelable(KEY_IMAGE_BITMAP, bitmap);
        args.putInt("key_backstack_count", backStackCount);

        CropViewFragment fragment = new CropViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The static field holds a single listener, so each AR screen puts itself there when its
        // menu is built.
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.crop_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.layout_ar_crop_view, null);
        setToolbarTitle(mSmartActivity.getString(R.string.Cropping));

        Bundle args = getArguments();
        if (args != null) {
            Bitmap bitmap = args.getParcelable(KEY_IMAGE_BITMAP);
            mImageContainer = (FrameLayout) myView.findViewById(R.id.crop_container);
            // Enabled so that getDrawingCacheBitmap can snapshot the container, with the image as
            // zoomed and panned, when cropping.
            mImageContainer.setDrawingCacheEnabled(true);


            Display display = mSmartActivity.getWindowManager().getDefaultDisplay();

            //Get the size of the status bar of the device
            Rect rectgle = new Rect();
            Window window = mSmartActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            // The top of the window's visible frame is taken as the status bar height.
            int statusBarHeight = rectgle.top;

            int height = display.getHeight();
            int width = display.getWidth();
            // Example: a 1080 x 1920 display with a 168 px toolbar and a 72 px status bar gives
            // viewHeight 1680, so the box is min(1080, 1680) = 1080 and spans (0,0) to
            // (1080,1080).
            int viewHeight = height - mSmartToolbar.getHeight() - statusBarHeight;
            int viewWidth = width;

            //Pick the smallest of the sizes as the default size
            int defaultBoxSize = Math.min(viewWidth, viewHeight);

            //Get the default coordinates for the cropping box
            mCropTL = new Point(0, 0);
            // Nothing in this class moves these points later, so every crop is this top-left
            // square.
            mCropBR = new Point(defaultBoxSize, defaultBoxSize);

            LinearLayout.LayoutParams cropLayout = new LinearLayout.LayoutParams(defaultBoxSize, defaultBoxSize);
            mCropRect = (ImageView) myView.findViewById(R.id.crop_rect);
            mCropRect.setLayoutParams(cropLayout);
            mCropRect.setEnabled(false);

            mImageZoomableView = (ZoomableView) myView.findViewById(R.id.crop_image);
            mImageZoomableView.setDefaultScale(ZoomableView.DEFAULT_SCALE_FILL);
            // The photo is fitted to a width x width square, the same side the edit screen uses
            // for its container.
            mImageZoomableView.setImageBitmap(bitmap, width, width);
            mImageZoomableView.setEnabled(true);

            mGrayRect = (ImageView) myView.findViewById(R.id.gray_rect);
            mGrayRect.setEnabled(false);
        }

        return myView;
    }

    private BitmapDrawable getCropBitmapDrawable() {
        // The snapshot is taken at the moment this is called, so it holds whatever zoom and pan
        // the user has set.
        return cropImage(getDrawingCacheBitmap(mImageContainer), mCropTL, mCropBR);
    }

    private BitmapDrawable cropImage(Bitmap bitmap, Point topLeftCrop, Point bottomRightCrop) {
        int w = bitmap.getWidth(); // get width from bitmap
        int h = bitmap.getHeight(); // get height from bitmap
        // A new ARGB_8888 bitmap starts fully transparent, so after the clipped draw only the
        // pixels inside the box carry the image.
        Bitmap clipbit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        RectF bounds = new RectF(topLeftCrop.x, topLeftCrop.y, bottomRightCrop.x, bottomRightCrop.y);

        Path clipPath = new Path();
        clipPath.addRect(bounds, Path.Direction.CW);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Canvas c = new Canvas(clipbit);
        c.clipPath(clipPath);
        c.drawBitmap(
                bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, w, h),
                paint);

        Matrix matrix = new Matrix();

        // A scale of 1 on both axes leaves the extracted region at its pixel size.
        matrix.postScale(1f, 1f);

        Bitmap resizedBitmap = null;

        // createBitmap throws IllegalArgumentException when the region has zero or negative size
        // or lies outside the bitmap; the exception is printed and the method returns null.
        try {
            // The region ends at the box or at the bitmap's edge, whichever comes first, so a
            // rendered container smaller than the box gives a smaller crop.
            resizedBitmap = Bitmap.createBitmap(clipbit, topLeftCrop.x, topLeftCrop.y, Math.min(bottomRightCrop.x, w) - topLeftCrop.x,
                    Math.min(bottomRightCrop.y, h) - topLeftCrop.y, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resizedBitmap != null) {
            return new BitmapDrawable(resizedBitmap);
        } else {
            return null;
        }
    }

    @Override
    public void handleNavButtonClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_next) {
            // The crop is computed only when next is pressed and is passed on with this screen's
            // back stack count.
            BitmapDrawable bitDrw = getCropBitmapDrawable();
            mFlexModule.onCompositeImageCropped(bitDrw.getBitmap(), mBackStackCount);
        }
    }


}
