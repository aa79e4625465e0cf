/*
 * Animator listener that does nothing, for listeners that need only some of the callbacks.
 */
package com.garbenor.duijiang.nearby;

import com.nineoldandroids.animation.Animator;

public class AnimatorListenerImpl implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}
}
