/*
 * An activity plugin that may take a tab button click before anyone else; true when it did.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

public interface TabButtonClickInterceptActivityPlugin extends ActivityBasePlugin{
	public boolean onInterceptTabButtonClick(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
