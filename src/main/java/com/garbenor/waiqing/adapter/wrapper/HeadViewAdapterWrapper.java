/*
 * Puts a head row (getTopView) above the wrapped rows, shown whether or not there are rows;
 * hiding removes the head row.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.widget.ListAdapter;

import com.garbenor.adapter.Hideable;

public abstract class HeadViewAdapterWrapper extends AutoTopAdapterWrapper implements Hideable{

	private boolean mIsShow = true;

	public HeadViewAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	@Override
	protected boolean hasTop() {
		return mIsShow;
	}

	@Override
	public int getCount() {
		return hasTop() ? mWrappedAdapter.getCount() + 1 : mWrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return hasTop() ? super.getItem(position) : mWrappedAdapter.getItem(position);
	}

	@Override
	public int getItemViewType(int position) {
		return hasTop() ? super.getItemViewType(position) : mWrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return hasTop() ? super.isEnabled(position) : mWrappedAdapter.isEnabled(position);
	}

	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		return hasTop() ? super.getView(position, convertView, parent) : mWrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public void setIsShow(boolean show) {
		if(mIsShow != show){
			mIsShow = show;
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}
}
