package com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells swipes over a view apart: a finger that goes down and lifts at least SWIPE_DISTANCE_DP
 * away calls onSwipeLeft/Right (mostly sideways) or onSwipeTop/Bottom (mostly up or down).
 * Subclasses override the swipes they answer.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE_DP = 48;

    private float mDownX;
    private float mDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                float minDistance = SWIPE_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= minDistance) {
                    if (dx < 0) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }
                } else if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) >= minDistance) {
                    if (dy < 0) {
                        onSwipeTop();
                    } else {
                        onSwipeBottom();
                    }
                }
                break;
            default:
                break;
        }
        // the whole gesture is taken, so the lift comes here too
        return true;
    }

    /** The finger moved to the left. */
    public void onSwipeLeft() {
    }

    /** The finger moved to the right. */
    public void onSwipeRight() {
    }

    /** The finger moved up. */
    public void onSwipeTop() {
    }

    /** The finger moved down. */
    public void onSwipeBottom() {
    }
}
