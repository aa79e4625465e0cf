/*
 * Callbacks of a view animation (slide of the revise and text panels, scroll animations).
 */
package com.dorvador.ofdview.interfaces;

import android.animation.Animator;
import android.animation.ValueAnimator;

public interface AnimationListener {
    void onAnimationStart(Animator animation);
    void onAnimationEnd(Animator animation);
    void onAnimationCancel(Animator animation);
    void onAnimationRepeat(Animator animation);
    void onAnimationUpdate(ValueAnimator animation);
}
