/*
 * Adds a "loading" row under a list while it has more pages; when that row comes into view the
 * load-more listener is started once, until endLoad.
 */
package com.garbenor.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.AnimatableAdapter;

public class XEndlessAdapter extends AdapterWrapper {

	public interface OnLoadMoreListener {
		void onStartLoadMore(XEndlessAdapter adapter);
	}

	private final Context mContext;
	private OnLoadMoreListener mListener;
	private AnimatableAdapter mAnimatableAdapter;
	private boolean mHasMore;
	private boolean mShowBottom = true;
	private boolean mLoading;
	private View mBottomView;
	private boolean mVisible = true;

	public XEndlessAdapter(Context context, ListAdapter wrapped) {
		super(wrapped);
		mContext = context;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mListener = l;
	}

	/** The animating adapter drawn under this one, when the list animates its rows. */
	public void setAnimatableAdapter(AnimatableAdapter adapter) {
		mAnimatableAdapter = adapter;
	}

	public AnimatableAdapter getAnimatableAdapter() {
		return mAnimatableAdapter;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		notifyDataSetChanged();
	}

	public boolean hasMore() {
		return mHasMore;
	}

	public boolean isLoading() {
		return mLoading;
	}

	/** The page has come: a further load may start. */
	public void endLoad() {
		mLoading = false;
		notifyDataSetChanged();
	}

	public void hideBottomView() {
		mShowBottom = false;
		notifyDataSetChanged();
	}

	public void showBottomView() {
		mShowBottom = true;
		notifyDataSetChanged();
	}

	/** Hides (or shows again) the whole list. */
	public void setVisible(boolean visible) {
		mVisible = visible;
		notifyDataSetChanged();
	}

	private boolean hasBottomRow() {
		return mHasMore && mShowBottom;
	}

	@Override
	public int getCount() {
		return mVisible ? super.getCount() + (hasBottomRow() ? 1 : 0) : 0;
	}

	@Override
	public Object getItem(int position) {
		return position < super.getCount() ? super.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < super.getCount() ? super.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < super.getCount() ? super.getItemViewType(position) : super.getViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		return position < super.getCount() && super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < super.getCount()) {
			return super.getView(position, convertView, parent);
		}
		if (mBottomView == null) {
			ProgressBar pb = new ProgressBar(mContext);
			int p = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			pb.setPadding(p, p, p, p);
			pb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			pb.setForegroundGravity(Gravity.CENTER);
			mBottomView = pb;
		}
		if (!mLoading && mListener != null) {
			mLoading = true;
			mListener.onStartLoadMore(this);
		}
		return mBottomView;
	}
}
