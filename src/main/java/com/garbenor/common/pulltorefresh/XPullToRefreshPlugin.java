/*
 * The pull-to-refresh list of a screen layout: the PullToRefreshListView with id prlv (or, when
 * the layout has none, a plain list from onCreateListView). Item clicks reach the item click
 * listener with the wrapped adapter's positions.
 */
package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class XPullToRefreshPlugin<T extends BaseActivity> extends PullToRefreshPlugin<T>
		implements PullToRefreshBase.OnRefreshListener2<ListView> {

	protected PullToRefreshListView mRefreshView;
	protected ListView mListView;
	protected boolean mAddFooter;
	private boolean mRefreshDisabled;

	@Override
	protected void onAttachActivity(T activity) {
		// The list view comes first: the activity's onCreateAdapter may already need it.
		View v = activity.findViewById(R.id.prlv);
		if (v instanceof PullToRefreshListView) {
			mRefreshView = (PullToRefreshListView) v;
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
			mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			mListView = mRefreshView.getRefreshableView();
		} else {
			mListView = onCreateListView();
		}
		super.onAttachActivity(activity);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, view, position - mListView.getHeaderViewsCount(), id);
				}
			}
		});
		resetAdapter();
		notifyInited();
	}

	/** The list when the layout has no prlv: its list view (id lv), else a new one over the content. */
	protected ListView onCreateListView() {
		View v = mActivity.findViewById(R.id.lv);
		if (v instanceof ListView) {
			return (ListView) v;
		}
		ListView lv = new ListView(mActivity);
		FrameLayout cover = mActivity.addCoverView();
		cover.addView(lv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return lv;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullDownToRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		onPullUpToRefresh();
	}

	@Override
	public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener l) {
		mListView.setOnItemLongClickListener(l);
	}

	@Override
	public void invalidateViews() {
		mListView.invalidateViews();
	}

	@Override
	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	@Override
	public void smoothSetSelection(int position) {
		mListView.smoothScrollToPosition(position);
	}

	@Override
	public void disableRefresh() {
		mRefreshDisabled = true;
		if (mRefreshView != null) {
			mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void enableRefresh() {
		mRefreshDisabled = false;
		if (mRefreshView != null) {
			mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public boolean isRefreshDisabled() {
		return mRefreshDisabled;
	}

	@Override
	public boolean isRefreshing() {
		return mRefreshView != null && mRefreshView.isRefreshing();
	}

	@Override
	protected void onCompleteRefresh() {
		if (mRefreshView != null) {
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onStartRefreshImpl() {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void resetAdapter() {
		if (mAnimationAdapter == null) {
			mListView.setAdapter(mEndlessAdapter);
		} else {
			mAnimationAdapter.setAbsListView(mListView);
			mListView.setAdapter(mAnimationAdapter);
		}
	}

	@Override
	public ListView getListView() {
		return mListView;
	}

	@Override
	public View getRefreshView() {
		return mRefreshView != null ? mRefreshView : mListView;
	}
}
