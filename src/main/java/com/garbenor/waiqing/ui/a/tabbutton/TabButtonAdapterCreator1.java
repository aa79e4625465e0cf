/*
 * Builds the activity's tab button adapter entirely by calling WUtils.initBottomTabUI, with no
 * behavior of its own.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

public class TabButtonAdapterCreator1 implements TabButtonAdapterCreator{
	@Override
	public TabButtonAdapter createTabButtonAdapter(BaseActivity activity) {
		return WUtils.initBottomTabUI(activity);
	}
}
