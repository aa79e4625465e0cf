/*
 * A list whose items are either heads (section titles) or ordinary rows; subclasses draw each
 * kind, and recycled views only come back to the same kind.
 */
package com.garbenor.waiqing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.SetBaseAdapter;

public abstract class ListHeadableAdapter<T extends ListHeadableAdapter.ListHeadProtocol> extends SetBaseAdapter<T>{

	public static interface ListHeadProtocol{
		public boolean isHead();
	}

	public abstract View getHeadView(ListHeadProtocol hp,int position,View convertView,ViewGroup parent);

	public abstract View getItemView(ListHeadProtocol hp,int position,View convertView,ViewGroup parent);

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((ListHeadProtocol) getItem(position)).isHead() ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !((ListHeadProtocol) getItem(position)).isHead();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHeadProtocol hp = (ListHeadProtocol) getItem(position);
		return hp.isHead() ? getHeadView(hp, position, convertView, parent) : getItemView(hp, position, convertView, parent);
	}
}
