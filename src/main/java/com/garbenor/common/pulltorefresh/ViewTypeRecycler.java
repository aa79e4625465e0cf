package com.garbenor.common.pulltorefresh;

import android.util.SparseArray;
import android.view.View;

import java.util.LinkedList;

/** Keeps unused views by view type for reuse. */
public class ViewTypeRecycler {

	private final SparseArray<LinkedList<View>> mViews = new SparseArray<LinkedList<View>>();

	public View obtainView(int type) {
		LinkedList<View> l = mViews.get(type);
		return l == null ? null : l.poll();
	}

	public void recycleView(int type, View v) {
		LinkedList<View> l = mViews.get(type);
		if (l == null) {
			l = new LinkedList<View>();
			mViews.put(type, l);
		}
		l.add(v);
	}
}
