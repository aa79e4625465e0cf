/*
 * Exposes a BaseAdapter through LetterSortInterface by forwarding every adapter call to it
 * unchanged. Every position is reported as a top entry. Each item's name comes from
 * NameProtocol.getName when the item implements it, and is the fixed string "top" otherwise.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.core.NameProtocol;

public class LetterSortInterfaceTopWrapper implements LetterSortAdpaterWrapper.LetterSortInterface {

	BaseAdapter mWrapAdapter;
	
	public LetterSortInterfaceTopWrapper(BaseAdapter adapter) {
		mWrapAdapter = adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrapAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrapAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mWrapAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mWrapAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return mWrapAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrapAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrapAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapAdapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrapAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return mWrapAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mWrapAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return mWrapAdapter.isEmpty();
	}

	/**
	 * Reports every row as top, whatever its position.
	 */
	@Override
	public boolean isTop(int position) {
		return true;
	}

	@Override
	public String getItemName(int position) {
		Object item = mWrapAdapter.getItem(position);
		if(item != null && item instanceof NameProtocol){
			return ((NameProtocol)item).getName();
		}
		// Items that are not NameProtocol, including null items, all share this one name.
		return "top";
	}

}
