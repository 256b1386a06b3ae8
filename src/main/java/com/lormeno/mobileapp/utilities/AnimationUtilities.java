package com.lormeno.mobileapp.utilities;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fragment transition and view fading helpers.
 */
public class AnimationUtilities {
    /** While set, module fragments change without a transition animation. */
    public static boolean sDisableFragmentAnimations = false;
    private static final long FADE_DURATION_MS = 300;

    /**
     * An animation that changes nothing and takes no time.
     */
    public static Animation disableTransitionAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(0);
        return animation;
    }

    /**
     * Shows the view, fading it in; nothing for a null view.
     */
    public static void fadeIn(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(FADE_DURATION_MS);
            view.startAnimation(animation);
        }
    }

    /**
     * Fades the view out and hides it; nothing for a null view.
     */
    public static void fadeOut(View view) {
        if (view != null) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(FADE_DURATION_MS);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows viewIn, fading it in, and hides viewOut; a null view is left out.
     */
    public static void crossFade(View viewIn, View viewOut) {
        if (viewIn != null) {
            viewIn.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(FADE_DURATION_MS);
            viewIn.startAnimation(animation);
        }
        if (viewOut != null) {
            viewOut.setVisibility(View.GONE);
        }
    }
}
