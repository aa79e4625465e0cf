/*
 * Stand-in for H07000223 FlycoAnimation SlideBottomExit (not served on Maven Central).
 */
package com.flyco.animation.SlideExit;

import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomExit extends BaseAnimatorSet {
    @Override
    public void setAnimation(View view) {
        view.animate().translationY(view.getHeight()).setDuration(duration).start();
    }
}
