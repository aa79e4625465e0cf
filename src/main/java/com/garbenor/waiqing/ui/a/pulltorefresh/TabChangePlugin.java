/*
 * Told when the chosen tab of a configured list screen changes.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import com.garbenor.core.ActivityBasePlugin;

public interface TabChangePlugin extends ActivityBasePlugin{
	public void onTabChanged(Tab tab);
}
