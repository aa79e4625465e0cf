/*
 * Stand-in for H07000223 FlycoAnimation (not served on Maven Central): an enter or exit
 * animation of a dialog's content view.
 */
package com.flyco.animation;

import android.view.View;

public abstract class BaseAnimatorSet {
    protected long duration = 300;

    public abstract void setAnimation(View view);

    public void playOn(View view) {
        setAnimation(view);
    }
}
