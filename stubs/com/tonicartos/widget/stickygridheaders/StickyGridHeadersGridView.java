/*
 * Stand-in for StickyGridHeaders' grid view (library not served): a GridView that shows a
 * StickyGridHeadersBaseAdapter's items under their headers, each header starting a new row
 * (header view in the row's first cell, the rest of the row left empty). Item clicks report
 * the item's position in the wrapped adapter.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeadersGridView extends GridView {

	private int mNumColumns = 1;
	private OnItemClickListener mOnItemClickListener;
	private HeaderAdapter mHeaderAdapter;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mNumColumns = Math.max(1, numColumns);
		super.setNumColumns(numColumns);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.rebuild();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersBaseAdapter) {
			mHeaderAdapter = new HeaderAdapter((StickyGridHeadersBaseAdapter) adapter);
			super.setAdapter(mHeaderAdapter);
		} else {
			mHeaderAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int p = mHeaderAdapter == null ? position : mHeaderAdapter.mRows.get(position);
				if (p >= 0 && mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, view, p, id);
				}
			}
		});
	}

	/** Cells: >= 0 an item, -1 empty, <= -2 header -(value+2). */
	private class HeaderAdapter extends BaseAdapter {
		private final StickyGridHeadersBaseAdapter mDelegate;
		final List<Integer> mRows = new ArrayList<Integer>();

		HeaderAdapter(StickyGridHeadersBaseAdapter delegate) {
			mDelegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
				}
			});
			rebuild();
		}

		void rebuild() {
			mRows.clear();
			int headers = mDelegate.getNumHeaders();
			if (headers == 0) {
				for (int i = 0; i < mDelegate.getCount(); i++) {
					mRows.add(i);
				}
			} else {
				int item = 0;
				for (int h = 0; h < headers; h++) {
					mRows.add(-(h + 2));
					pad();
					for (int i = 0; i < mDelegate.getCountForHeader(h); i++) {
						mRows.add(item++);
					}
					pad();
				}
			}
			notifyDataSetChanged();
		}

		private void pad() {
			while (mRows.size() % mNumColumns != 0) {
				mRows.add(-1);
			}
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			int r = mRows.get(position);
			return r >= 0 ? mDelegate.getItem(r) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int r = mRows.get(position);
			return r >= 0 ? mDelegate.getItemViewType(r) : r == -1 ? mDelegate.getViewTypeCount() : mDelegate.getViewTypeCount() + 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return mRows.get(position) >= 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int r = mRows.get(position);
			if (r >= 0) {
				return mDelegate.getView(r, convertView, parent);
			}
			if (r == -1) {
				View v = convertView != null ? convertView : new View(parent.getContext());
				v.setVisibility(INVISIBLE);
				return v;
			}
			int header = -r - 2;
			int firstItem = 0;
			for (int h = 0; h < header; h++) {
				firstItem += mDelegate.getCountForHeader(h);
			}
			View v = mDelegate.getHeaderView(firstItem, convertView, parent);
			return v != null ? v : new View(parent.getContext());
		}
	}
}
