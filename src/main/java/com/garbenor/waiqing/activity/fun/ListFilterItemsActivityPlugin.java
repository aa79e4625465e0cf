/*
 * Makes the filter items of the list screen it is registered on when attached, from the
 * function configuration and the screen's FilterItemCreatorPlugin plugins, and puts their values
 * into the screen's list requests.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.HashMap;
import java.util.List;

public class ListFilterItemsActivityPlugin extends ActivityPlugin<BaseActivity> implements ListFilterItemsCreator,HttpParamActivityPlugin{

	private ListFilterItemsCreatorImpl mCreator;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mCreator = new ListFilterItemsCreatorImpl(activity);
		mCreator.createListFilterItems();
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		for(FilterItem item : mCreator.getAllFilterItems()){
			item.onAddHttpParam(params);
		}
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mCreator.getAllFilterItems();
	}

	@Override
	public List<FilterItem> createListFilterItems() {
		return mCreator.createListFilterItems();
	}

	@Override
	public void resetFilterItems() {
		mCreator.resetFilterItems();
	}
}
