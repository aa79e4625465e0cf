package com.caldanor.icity.base.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画
 */
public class ObjectAnimatorUtil {

    /**
     * 左右抖动的动画（由调用方 start）
     */
    public static ObjectAnimator shakeLeft2Right(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 20, -20, 10, -10, 0);
        animator.setDuration(500);
        return animator;
    }
}
