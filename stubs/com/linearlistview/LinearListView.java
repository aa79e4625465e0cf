/*
 * Stands in for com.linearlistview.LinearListView (frankiesardo linearlistview): the served 1.0.1
 * lacks the changeNow() and long-click members the field-work forms call, so this replacement
 * takes its place in the build. A LinearLayout that holds one child view per adapter item,
 * rebuilt when the adapter's data changes, with item click and long-click listeners and an
 * empty view.
 */
package com.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(LinearListView parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private View mEmptyView;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			changeNow();
		}

		@Override
		public void onInvalidated() {
			changeNow();
		}
	};

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerThickness(int thickness) {
		setDividerPadding(thickness);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		changeNow();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
		changeNow();
	}

	public final OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mOnItemLongClickListener = l;
		changeNow();
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		updateEmptyStatus();
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	/** Rebuilds the children from the adapter at once, reusing those already there. */
	public void changeNow() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(child, i);
			}
			bindListeners(child, i);
		}
		if (getChildCount() > count) {
			removeViews(count, getChildCount() - count);
		}
		updateEmptyStatus();
	}

	private void bindListeners(final View child, final int position) {
		final long id = mAdapter.getItemId(position);
		if (mOnItemClickListener != null) {
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(child, position, id);
				}
			});
		}
		if (mOnItemLongClickListener != null) {
			child.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mOnItemLongClickListener.onItemLongClick(LinearListView.this, child, position, id);
					return true;
				}
			});
		}
	}

	private void updateEmptyStatus() {
		boolean empty = mAdapter == null || mAdapter.isEmpty();
		if (mEmptyView != null) {
			mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
		setVisibility(empty && mEmptyView != null ? View.GONE : View.VISIBLE);
	}
}
