package com.garbenor.common;

import com.nineoldandroids.animation.Animator;

/** An animator listener whose callbacks do nothing; override the ones needed. */
public class SimpleAnimatorListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
