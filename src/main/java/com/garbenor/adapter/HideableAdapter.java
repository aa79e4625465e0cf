package com.garbenor.adapter;

import android.widget.BaseAdapter;

/** An adapter that counts no rows while hidden. Subclasses give their count in getRealCount. */
public abstract class HideableAdapter extends BaseAdapter implements Hideable {

	private boolean mIsShow = true;

	@Override
	public void setIsShow(boolean show) {
		if (mIsShow != show) {
			mIsShow = show;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}

	@Override
	public int getCount() {
		return mIsShow ? getRealCount() : 0;
	}

	/** The rows shown while not hidden (one by default). */
	public int getRealCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
