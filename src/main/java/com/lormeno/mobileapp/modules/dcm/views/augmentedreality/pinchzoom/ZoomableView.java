package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture that one finger drags and two fingers pinch to zoom, about the point between
 * them. A disabled view takes no touches, so they reach the views below it.
 */
public class ZoomableView extends View {
    /** setDefaultScale: the picture first fits inside its box. */
    public static final int DEFAULT_SCALE_FIT_INSIDE = 0;
    /** setDefaultScale: the picture first shows at its own size. */
    public static final int DEFAULT_SCALE_ORIGINAL = 1;
    /** setDefaultScale: the picture first fills its box, its overflow outside the box. */
    public static final int DEFAULT_SCALE_FILL = 2;

    protected Bitmap mBitmap;
    /** Set once the picture's first place is worked out, which needs the view's size. */
    protected boolean mPlaced;
    protected float mScale = 1f;
    /** Degrees clockwise; only a ZoomableRotateView turns. */
    protected float mAngle;
    /** Where the picture's centre is, in the view's pixels. */
    protected float mCenterX;
    protected float mCenterY;
    /** Whether two fingers also turn the picture. */
    protected boolean mRotates;

    private int mDefaultScale = DEFAULT_SCALE_FIT_INSIDE;
    /** The box at the view's top left that the picture is first placed in; 0 for the whole view. */
    private int mBoxWidth;
    private int mBoxHeight;

    // the picture and the fingers when the fingers last went down or up
    private float mStartScale;
    private float mStartAngle;
    private float mStartCenterX;
    private float mStartCenterY;
    private float mStartMidX;
    private float mStartMidY;
    private float mStartDistance;
    private float mStartFingerAngle;

    // the fingers now: the point between them (or the one finger), their distance and angle
    private int mFingers;
    private float mMidX;
    private float mMidY;
    private float mDistance;
    private float mFingerAngle;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ZoomableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How a picture set later is first scaled: DEFAULT_SCALE_FIT_INSIDE (0), DEFAULT_SCALE_ORIGINAL
     * (1) or DEFAULT_SCALE_FILL (2).
     */
    public void setDefaultScale(int defaultScale) {
        mDefaultScale = defaultScale;
    }

    /**
     * Shows the picture, first scaled by the default scale into the whole view.
     */
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, 0, 0);
    }

    /**
     * Shows the picture, first scaled by the default scale into a box of that size at the view's
     * top left.
     */
    public void setImageBitmap(Bitmap bitmap, int boxWidth, int boxHeight) {
        mBitmap = bitmap;
        mBoxWidth = boxWidth;
        mBoxHeight = boxHeight;
        mPlaced = false;
        placePicture();
        invalidate();
    }

    /**
     * Works out the picture's first place, once there is a picture and the view has a size.
     */
    protected void placePicture() {
        float boxWidth = (mBoxWidth > 0) ? mBoxWidth : getWidth();
        float boxHeight = (mBoxHeight > 0) ? mBoxHeight : getHeight();
        if (mBitmap == null || boxWidth == 0 || boxHeight == 0) {
            return;
        }
        float scaleX = boxWidth / mBitmap.getWidth();
        float scaleY = boxHeight / mBitmap.getHeight();
        switch (mDefaultScale) {
            case DEFAULT_SCALE_FILL:
                mScale = Math.max(scaleX, scaleY);
                break;
            case DEFAULT_SCALE_ORIGINAL:
                mScale = 1f;
                break;
            default:
                mScale = Math.min(scaleX, scaleY);
                break;
        }
        mAngle = 0f;
        mCenterX = boxWidth / 2;
        mCenterY = boxHeight / 2;
        mPlaced = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mPlaced) {
            placePicture();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null && mPlaced) {
            mMatrix.reset();
            mMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
            mMatrix.postScale(mScale, mScale);
            mMatrix.postRotate(mAngle);
            mMatrix.postTranslate(mCenterX, mCenterY);
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !mPlaced) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                startGesture(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the fingers left on the screen carry on from here
                startGesture(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                moveGesture(event);
                break;
            default:
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent event, int liftedIndex) {
        measureFingers(event, liftedIndex);
        mStartScale = mScale;
        mStartAngle = mAngle;
        mStartCenterX = mCenterX;
        mStartCenterY = mCenterY;
        mStartMidX = mMidX;
        mStartMidY = mMidY;
        mStartDistance = mDistance;
        mStartFingerAngle = mFingerAngle;
    }

    /**
     * Moves the picture with the fingers; two fingers also scale it by how far they spread and,
     * when it turns, turn it by how far they turned, keeping the point between them on the same
     * spot of the picture.
     */
    private void moveGesture(MotionEvent event) {
        measureFingers(event, -1);
        float factor = 1f;
        float turn = 0f;
        if (mFingers >= 2 && mStartDistance > 0) {
            factor = mDistance / mStartDistance;
            if (mRotates) {
                turn = mFingerAngle - mStartFingerAngle;
            }
        }
        mScale = mStartScale * factor;
        mAngle = mStartAngle + turn;
        double radians = Math.toRadians(turn);
        float dx = mStartCenterX - mStartMidX;
        float dy = mStartCenterY - mStartMidY;
        mCenterX = mMidX + factor * (float) (dx * Math.cos(radians) - dy * Math.sin(radians));
        mCenterY = mMidY + factor * (float) (dx * Math.sin(radians) + dy * Math.cos(radians));
        invalidate();
    }

    /**
     * Reads the first two fingers on the screen, leaving out the one at liftedIndex (-1: none).
     */
    private void measureFingers(MotionEvent event, int liftedIndex) {
        float[] x = new float[2];
        float[] y = new float[2];
        mFingers = 0;
        for (int i = 0; i < event.getPointerCount() && mFingers < 2; i++) {
            if (i != liftedIndex) {
                x[mFingers] = event.getX(i);
                y[mFingers] = event.getY(i);
                mFingers++;
            }
        }
        if (mFingers >= 2) {
            mMidX = (x[0] + x[1]) / 2;
            mMidY = (y[0] + y[1]) / 2;
            mDistance = (float) Math.hypot(x[1] - x[0], y[1] - y[0]);
            mFingerAngle = (float) Math.toDegrees(Math.atan2(y[1] - y[0], x[1] - x[0]));
        } else {
            mMidX = x[0];
            mMidY = y[0];
            mDistance = 0f;
            mFingerAngle = 0f;
        }
    }
}
