/*
 * Animator listener tied to one FmpColorfulActivity; when an animation finishes it returns control
 * to that activity.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FmpColorfulActivity$13 extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    FmpColorfulActivity$13(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Runs after the adapter's own end handling, on every end of the animation.
        FmpColorfulActivity.access$16600(activity);
    }
}
