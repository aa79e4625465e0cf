/*
 * Plays a "pop-in" effect on a view: it scales from 0 to full size while fading from transparent
 * to 0.96 alpha over 260 ms, both linear. One overload takes explicit pivot pixels. The other
 * derives the pivot from an anchor view's on-screen position and delegates to the first.
 */
package com.garbenor.videolive.video;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimatorHelper {

    private static final int ANIMAL_DURATION = 260;
    private static final float ANIMAL_ALPHA_START = 0F;
    private static final float ANIMAL_ALPHA_END = 0.96f;
    private static final float ANIMAL_SCAL_START = 0F;
    private static final float ANIMAL_SCAL_END = 1F;


    public static void scaleShowView(View target,int  mx,int  my) {

        // true makes the set's LinearInterpolator apply to both child animations, so scale and
        // fade stay in step.
        AnimationSet set = new AnimationSet(true);
        Animation animation;
        Animation alphaAnimation;

        LinearInterpolator lir = new LinearInterpolator();
        set.setInterpolator(lir);
        // The int pivots become the absolute-pixel constructor form, measured from the target's
        // own top-left corner.
        animation = new ScaleAnimation(ANIMAL_SCAL_START, ANIMAL_SCAL_END,
                ANIMAL_SCAL_START, ANIMAL_SCAL_END, mx,
                my);
        animation.setDuration(ANIMAL_DURATION);
        alphaAnimation = new AlphaAnimation(ANIMAL_ALPHA_START, ANIMAL_ALPHA_END);
        alphaAnimation.setDuration(ANIMAL_DURATION);
        set.addAnimation(alphaAnimation);
        set.addAnimation(animation);
        target.startAnimation(set);
    }

    public static void scaleShowView(View target, View anchorView){

        int[] location = new int[2];

        // 获取控件在屏幕中的位置，返回的是左上角的坐标
        anchorView.getLocationOnScreen(location);
        // Pivot is the anchor's horizontal centre and one fifth of its height down. For an anchor
        // at (100, 400) sized 200x100 this gives (200, 420) on screen, then made relative to the target.
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        int  mx = location[0]+anchorView.getWidth()/2-targetLocation[0];
        int  my = location[1]+anchorView.getHeight()*1/5-targetLocation[1];
        scaleShowView(target,mx,my);
    }
}
