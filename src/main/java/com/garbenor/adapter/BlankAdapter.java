package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/** One empty row of a given height (a spacer between sections). */
public class BlankAdapter extends HideableAdapter {

	private int mHeight;

	public BlankAdapter() {
		this(0);
	}

	public BlankAdapter(int heightPx) {
		mHeight = heightPx;
	}

	public void setHeight(int heightPx) {
		mHeight = heightPx;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : new View(parent.getContext());
		int h = mHeight > 0 ? mHeight : (int) (10 * parent.getResources().getDisplayMetrics().density);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
		return v;
	}
}
