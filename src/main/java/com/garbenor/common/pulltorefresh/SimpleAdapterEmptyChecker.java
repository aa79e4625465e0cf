package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/** The list is empty when all the adapters it was given are. */
public class SimpleAdapterEmptyChecker implements PullToRefreshPlugin.AdapterEmptyChecker {

	private final List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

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

	public SimpleAdapterEmptyChecker addCheckAdapter(ListAdapter adapter) {
		if (!mAdapters.contains(adapter)) {
			mAdapters.add(adapter);
		}
		return this;
	}

	@Override
	public boolean isAdapterEmpty() {
		for (ListAdapter a : mAdapters) {
			if (a.getCount() > 0) {
				return false;
			}
		}
		return true;
	}
}
