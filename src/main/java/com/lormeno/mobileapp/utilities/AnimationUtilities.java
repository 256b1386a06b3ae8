package com.lormeno.mobileapp.utilities;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fragment transition helpers.
 */
public class AnimationUtilities {
    /** While set, module fragments change without a transition animation. */
    public static boolean sDisableFragmentAnimations = false;
    private static final long CROSS_FADE_MS = 300;

    /**
     * An animation that changes nothing and takes no time.
     */
    public static Animation disableTransitionAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(0);
        return animation;
    }

    /**
     * Shows viewIn, fading it in, and hides viewOut; a null view is left out.
     */
    public static void crossFade(View viewIn, View viewOut) {
        if (viewIn != null) {
            viewIn.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(CROSS_FADE_MS);
            viewIn.startAnimation(animation);
        }
        if (viewOut != null) {
            viewOut.setVisibility(View.GONE);
        }
    }
}
