/*
 * Strategy interface that builds the tab button adapter for an activity.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.BaseActivity;

public interface TabButtonAdapterCreator {
	public TabButtonAdapter createTabButtonAdapter(BaseActivity activity);
}
