package com.garbenor.adapter;

/** A SetBaseAdapter that counts no rows while hidden. */
public abstract class HideableSetAdapter<T> extends SetBaseAdapter<T> implements Hideable {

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
		return mIsShow ? super.getCount() : 0;
	}
}
