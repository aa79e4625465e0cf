/*
 * An adapter that shows another adapter through itself and passes its data changes on.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AdapterWrapper extends BaseAdapter {

	protected final ListAdapter mWrappedAdapter;

	public AdapterWrapper(ListAdapter wrapped) {
		mWrappedAdapter = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public ListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	@Override
	public int getCount() {
		return mWrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrappedAdapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrappedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mWrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrappedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getView(position, convertView, parent);
	}
}
