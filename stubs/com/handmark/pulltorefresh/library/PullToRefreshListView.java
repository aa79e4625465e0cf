/*
 * Stand-in for the handmark PullToRefreshListView (library not served): PullToRefreshBase
 * around a ListView (id android.R.id.list).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// the library's list carries its pull-down loading row as header 0, so callers count rows from 1
		lv.addHeaderView(new android.view.View(context), null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		return lv.getCount() == 0 || (lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop()));
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int n = lv.getCount();
		return n == 0 || (lv.getLastVisiblePosition() == n - 1 && lv.getChildAt(lv.getChildCount() - 1) != null
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	public void setAdapter(android.widget.ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** The list's empty view. */
	public void setEmptyView(android.view.View v) {
		getRefreshableView().setEmptyView(v);
	}
}
