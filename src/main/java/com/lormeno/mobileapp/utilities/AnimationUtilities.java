package com.lormeno.mobileapp.utilities;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fragment transition helpers.
 */
public class AnimationUtilities {
    /** While set, module fragments change without a transition animation. */
    public static boolean sDisableFragmentAnimations = false;

    /**
     * An animation that changes nothing and takes no time.
     */
    public static Animation disableTransitionAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(0);
        return animation;
    }
}
