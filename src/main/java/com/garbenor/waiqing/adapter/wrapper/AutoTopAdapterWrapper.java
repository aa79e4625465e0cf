/*
 * Puts a top row (getTopView) above the wrapped rows, only while the wrapped adapter has rows.
 * The top row has a view type of its own and no item.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;

public abstract class AutoTopAdapterWrapper extends AdapterWrapper{

	public AutoTopAdapterWrapper(ListAdapter adapter){
		super(adapter);
	}

	protected boolean hasTop(){
		return mWrappedAdapter.getCount() > 0;
	}

	public abstract View getTopView(View convertView,ViewGroup parent);

	@Override
	public int getCount() {
		return hasTop() ? mWrappedAdapter.getCount() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : mWrappedAdapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position == 0 ? -1 : mWrappedAdapter.getItemId(position - 1);
	}

	@Override
	public int getViewTypeCount() {
		return mWrappedAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? mWrappedAdapter.getViewTypeCount() : mWrappedAdapter.getItemViewType(position - 1);
	}

	@Override
	public boolean isEnabled(int position) {
		return position != 0 && mWrappedAdapter.isEnabled(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0){
			return getTopView(convertView, parent);
		}
		return mWrappedAdapter.getView(position - 1, convertView, parent);
	}
}
