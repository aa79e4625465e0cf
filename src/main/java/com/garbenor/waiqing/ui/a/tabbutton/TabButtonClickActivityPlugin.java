/*
 * An activity plugin that handles a tab button click; true when it did.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.ActivityBasePlugin;

public interface TabButtonClickActivityPlugin extends ActivityBasePlugin{
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info);
}
