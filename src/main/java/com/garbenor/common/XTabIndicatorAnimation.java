package com.garbenor.common;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/** Slides a tab indicator of fixed tab width to the selected tab. */
public class XTabIndicatorAnimation {

	private final View mIndicator;
	private final int mTabWidth;
	private ObjectAnimator mAnimator;

	public XTabIndicatorAnimation(View indicator, int tabWidth) {
		mIndicator = indicator;
		mTabWidth = tabWidth;
	}

	public void onTabChanged(int position) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofFloat(mIndicator, "translationX", position * (float) mTabWidth);
		mAnimator.setDuration(200).start();
	}
}
