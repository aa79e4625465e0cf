/*
 * An activity plugin that adds to or changes the filter items of a list.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;

import java.util.List;

public interface FilterItemCreatorPlugin extends ActivityBasePlugin{
	public void onCreateFilterItems(BaseActivity activity,List<FilterItem> filterItems);
}
