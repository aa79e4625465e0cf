/*
 * Keeps the subordinates located in one locate run, split per locus tab page: each page (by its
 * activity id) registers a filter, and every located subordinate goes into the list of each page
 * whose filter accepts it. A new run clears the lists.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class BaseSubordinateLocationDataManager implements LookSubordinatePlugin.LookSubordinateLocationListener,
		LookSubordinatePlugin.LookSubordinateViewAnimateListener {

	public interface SubordinateLocationFilter<T> {
		boolean accept(T t);
	}

	private final SparseArray<SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>> mFilters =
			new SparseArray<SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation>>();
	private final SparseArray<List<LookSubordinatePlugin.SubordinateLocation>> mData =
			new SparseArray<List<LookSubordinatePlugin.SubordinateLocation>>();

	public void registerFilter(int activityId, SubordinateLocationFilter<LookSubordinatePlugin.SubordinateLocation> filter) {
		mFilters.put(activityId, filter);
	}

	public List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(int activityid) {
		List<LookSubordinatePlugin.SubordinateLocation> list = mData.get(activityid);
		if (list == null) {
			list = new ArrayList<LookSubordinatePlugin.SubordinateLocation>();
			mData.put(activityid, list);
		}
		return list;
	}

	@Override
	public void locatedSubordinate(LookSubordinatePlugin.SubordinateLocation subordinate) {
		for (int i = 0; i < mFilters.size(); i++) {
			if (mFilters.valueAt(i).accept(subordinate)) {
				getSubordinateLocation(mFilters.keyAt(i)).add(subordinate);
			}
		}
	}

	@Override
	public void startLoadingProgressAnimate() {
		mData.clear();
	}

	@Override
	public void stopLoadingProgressAnimate() {
	}
}
