package com.garbenor.tab;

/** Moves the tab indicator to a tab. */
public interface TabIndicatorAnimator {
	void startAnimation(int position);
}
