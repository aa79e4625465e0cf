/*
 * Stand-in for H07000223 FlycoAnimation BounceTopEnter (not served on Maven Central).
 */
package com.flyco.animation.BounceEnter;

import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class BounceTopEnter extends BaseAnimatorSet {
    @Override
    public void setAnimation(View view) {
        view.setTranslationY(-view.getHeight());
        view.animate().translationY(0).setDuration(duration).start();
    }
}
