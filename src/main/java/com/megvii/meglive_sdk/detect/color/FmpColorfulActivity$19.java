/*
 * Animator listener that, on each animation end, notifies the activity and then uses the
 * activity's shared aT counter to choose a follow-up step.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.i.d_2;

final class FmpColorfulActivity$19 extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    FmpColorfulActivity$19(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FmpColorfulActivity.access$16700(activity);
        // Count finished runs; the first and the second end trigger different steps
        activity.aT++;
        // On the first end, access$12900 gets d_2.a(2) and returns early.
        if (activity.aT == 1) {
            FmpColorfulActivity.access$12900(activity, d_2.a(2));
            return;
        }
        // On the second end, d_2.a(1) goes to access$12900, followed by access$9700; later ends
        // only raise aT.
        if (activity.aT == 2) {
            FmpColorfulActivity.access$12900(activity, d_2.a(1));
            FmpColorfulActivity.access$9700(activity);
        }
    }
}
