/*
 * Moves a tab row's indicator to the tab at a position.
 */
package com.garbenor.waiqing.ui.a.tab;

public interface TabIndicatorAnimator {
	public void startAnimation(int position);
}
