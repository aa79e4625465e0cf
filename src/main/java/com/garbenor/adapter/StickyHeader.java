package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

/** An adapter whose rows of some view types stay on top while the list scrolls. */
public interface StickyHeader {
	boolean isItemViewTypeSticky(int viewType);

	/** The view kept on top for the sticky row at position while firstViewPosition is the first shown. */
	View getStickyHeaderView(View convertView, int position, int firstViewPosition, ViewGroup parent);
}
