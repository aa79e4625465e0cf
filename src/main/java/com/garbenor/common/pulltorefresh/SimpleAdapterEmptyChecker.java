package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The list is empty when all the adapters it was given are. */
public class SimpleAdapterEmptyChecker implements PullToRefreshPlugin.AdapterEmptyChecker {

	private final List<SetBaseAdapter<?>> mAdapters = new ArrayList<SetBaseAdapter<?>>();

	public SimpleAdapterEmptyChecker() {
	}

	public SimpleAdapterEmptyChecker(SetBaseAdapter<?> adapter) {
		addCheckAdapter(adapter);
	}

	public SimpleAdapterEmptyChecker addCheckAdapter(SetBaseAdapter<?> adapter) {
		if (!mAdapters.contains(adapter)) {
			mAdapters.add(adapter);
		}
		return this;
	}

	@Override
	public boolean isAdapterEmpty() {
		for (SetBaseAdapter<?> a : mAdapters) {
			if (a.getCount() > 0) {
				return false;
			}
		}
		return true;
	}
}
