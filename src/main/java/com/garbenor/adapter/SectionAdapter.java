/*
 * Shows several adapters one after another as one list; each section keeps its own view types.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseAdapter {

	private final List<BaseAdapter> mSections = new ArrayList<BaseAdapter>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addSection(BaseAdapter adapter) {
		mSections.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	public void addSection(int index, BaseAdapter adapter) {
		mSections.add(index, adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	public void removeSection(BaseAdapter adapter) {
		if (mSections.remove(adapter)) {
			adapter.unregisterDataSetObserver(mObserver);
			notifyDataSetChanged();
		}
	}

	public void clearSection() {
		for (ListAdapter a : mSections) {
			a.unregisterDataSetObserver(mObserver);
		}
		mSections.clear();
		notifyDataSetChanged();
	}

	public List<BaseAdapter> getAllSectionAdapter() {
		return mSections;
	}

	@Override
	public int getCount() {
		int n = 0;
		for (ListAdapter a : mSections) {
			n += a.getCount();
		}
		return n;
	}

	/** The section holding position, with position made relative to it (in pos[0]). */
	public ListAdapter getSectionAdapter(int position, int[] pos) {
		for (ListAdapter a : mSections) {
			int c = a.getCount();
			if (position < c) {
				if (pos != null) {
					pos[0] = position;
				}
				return a;
			}
			position -= c;
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		int[] p = new int[1];
		ListAdapter a = getSectionAdapter(position, p);
		return a == null ? null : a.getItem(p[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int n = 0;
		for (ListAdapter a : mSections) {
			n += a.getViewTypeCount();
		}
		return Math.max(1, n);
	}

	@Override
	public int getItemViewType(int position) {
		int base = 0;
		for (ListAdapter a : mSections) {
			int c = a.getCount();
			if (position < c) {
				int t = a.getItemViewType(position);
				return t < 0 ? t : base + t;
			}
			position -= c;
			base += a.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] p = new int[1];
		ListAdapter a = getSectionAdapter(position, p);
		return a != null && a.isEnabled(p[0]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] p = new int[1];
		ListAdapter a = getSectionAdapter(position, p);
		return a.getView(p[0], convertView, parent);
	}
}
