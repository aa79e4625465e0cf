package com.garbenor.common;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;

import com.garbenor.adapter.SetBaseAdapter;

/** Re-checks the no-result view whenever an adapter's count changes. */
public class CheckNoResultItemObserver implements SetBaseAdapter.ItemObserver {

	private final PullToRefreshPlugin<?> mPlugin;

	public CheckNoResultItemObserver(PullToRefreshPlugin<?> plugin) {
		mPlugin = plugin;
	}

	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mPlugin.checkAdapterIsEmpty();
	}
}
