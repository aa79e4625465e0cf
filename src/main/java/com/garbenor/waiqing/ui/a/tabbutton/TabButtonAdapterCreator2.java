/*
 * Returns the adapter that WUtils.initBottomTabUI builds for the activity, exactly as
 * TabButtonAdapterCreator1 does.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.utils.WUtils;

public class TabButtonAdapterCreator2 implements TabButtonAdapterCreator {

	@Override
	public TabButtonAdapter createTabButtonAdapter(BaseActivity activity) {
		return WUtils.initBottomTabUI(activity);
	}

}
