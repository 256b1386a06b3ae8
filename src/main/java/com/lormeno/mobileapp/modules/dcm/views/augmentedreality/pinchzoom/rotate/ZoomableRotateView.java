package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;

/**
 * A ZoomableView whose picture two fingers also turn; it is placed by a given scale, angle and
 * centre rather than fitted into the view.
 */
public class ZoomableRotateView extends ZoomableView {
    // the first place: the scale of the picture's own size, degrees clockwise, and the centre as
    // fractions of the view's width and height
    private float mFirstScale = 1f;
    private float mFirstAngle;
    private float mFirstX = 0.5f;
    private float mFirstY = 0.5f;

    public ZoomableRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRotates = true;
    }

    /**
     * Shows another picture where the one shown was, at its scale and angle.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (!mPlaced) {
            placePicture();
        }
        invalidate();
    }

    /**
     * Shows the picture at scale times its own size, turned by angle degrees clockwise, its centre
     * at x and y as fractions of the view's width and height (0.5 and 0.5: the middle).
     */
    public void setBitmap(Bitmap bitmap, float scale, float angle, float x, float y) {
        mFirstScale = scale;
        mFirstAngle = angle;
        mFirstX = x;
        mFirstY = y;
        mPlaced = false;
        setBitmap(bitmap);
    }

    @Override
    protected void placePicture() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        mScale = mFirstScale;
        mAngle = mFirstAngle;
        mCenterX = mFirstX * getWidth();
        mCenterY = mFirstY * getHeight();
        mPlaced = true;
    }
}
