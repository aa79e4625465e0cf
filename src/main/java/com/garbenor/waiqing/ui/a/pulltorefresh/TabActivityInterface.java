/*
 * A screen with tabs tells which one is chosen.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

public interface TabActivityInterface{
	public Tab getCurrentTab();
}
