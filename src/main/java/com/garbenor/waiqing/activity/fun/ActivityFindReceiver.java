/*
 * Ties a BaseActivity to the find-receiver contract. On attach it builds the list filter items
 * once and serves them from then on. A refresh request restarts pull-to-refresh or, failing that,
 * asks every RefreshActivityPlugin to refresh.
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;

import java.util.HashMap;
import java.util.List;

public class ActivityFindReceiver extends ActivityPlugin<BaseActivity> implements FindReceiver{
	
	ListFilterItemsCreatorImpl mListFilterItemsCreator;
	
	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The creator only exists after attach, so getAllFilterItems must not be called before
		// this plugin is attached.
		mListFilterItemsCreator = new ListFilterItemsCreatorImpl(activity);
		mListFilterItemsCreator.createListFilterItems2();
	}

	@Override
	public List<FilterItem> getAllFilterItems() {
		return mListFilterItemsCreator.getAllFilterItems();
	}

	@Override
	public void refresh(HashMap<String, DataContext> results) {
		// The results map is not read; only the kind of host activity decides how the reload
		// happens.
		if(mActivity instanceof PullToRefreshActivity){
			((PullToRefreshActivity)mActivity).startRefresh();
		}else{
			List<RefreshActivityPlugin> listPlugins = mActivity.getPlugins(RefreshActivityPlugin.class);
			for(RefreshActivityPlugin plugin:listPlugins){
				plugin.onRefresh();
			}
		}
	}

}
