/*
 * Loads the pages of a list under an endless adapter: each time the end comes into view, the
 * event code is pushed with the values from the params creator and the next page, and the
 * answer's List is added to the adapter.
 */
package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

public class ListLoader implements XEndlessAdapter.OnLoadMoreListener, EventManager.OnEventListener {

	private final String mCode;
	private final BaseActivity mActivity;
	private final XEndlessAdapter mEndlessAdapter;
	@SuppressWarnings("rawtypes")
	private final SetBaseAdapter mAdapter;
	private Creator<Object, Void> mParamsCreator;
	private HttpPageParam mPage;

	public ListLoader(String code, BaseActivity activity, XEndlessAdapter endlessAdapter, SetBaseAdapter<?> adapter) {
		mCode = code;
		mActivity = activity;
		mEndlessAdapter = endlessAdapter;
		mAdapter = adapter;
		endlessAdapter.setOnLoadMoreListener(this);
	}

	public ListLoader setParamsCreator(Creator<Object, Void> creator) {
		mParamsCreator = creator;
		return this;
	}

	/**
	 * With restart true, pulling the screen's list down also starts this list over: its items and
	 * page go, and it loads from the first page again.
	 */
	public ListLoader setWrapPullToRefresh(PullToRefreshPlugin<?> plugin, boolean restart) {
		if (restart) {
			final PullToRefreshPlugin.PullToRefreshListener wrapped = plugin.getPullToRefreshListener();
			plugin.setPullToRefreshListener(new PullToRefreshPlugin.PullToRefreshListener() {
				@Override
				public void onPullDownToRefresh() {
					if (wrapped != null) {
						wrapped.onPullDownToRefresh();
					}
					restart();
				}

				@Override
				public void onPullUpToRefresh() {
					if (wrapped != null) {
						wrapped.onPullUpToRefresh();
					}
				}

				@Override
				public void onStartLoadMore(XEndlessAdapter adapter) {
					if (wrapped != null) {
						wrapped.onStartLoadMore(adapter);
					}
				}
			});
		}
		return this;
	}

	/** Drops the items and the page, and loads the first page. */
	public void restart() {
		mAdapter.clear();
		mPage = null;
		mEndlessAdapter.setHasMore(true);
		onStartLoadMore(mEndlessAdapter);
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		List<Object> params = new ArrayList<Object>();
		Object p = mParamsCreator == null ? null : mParamsCreator.createObject(null);
		if (p != null) {
			params.add(p);
		}
		if (mPage != null) {
			params.add(mPage);
		}
		Event e = mActivity.pushEventNoProgress(mCode, params.toArray());
		e.addEventListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		mEndlessAdapter.endLoad();
		if (!event.isSuccess()) {
			mEndlessAdapter.setHasMore(false);
			return;
		}
		List<?> list = event.findReturnParam(List.class);
		if (list != null) {
			mAdapter.addAll(list);
		}
		mPage = event.findReturnParam(HttpPageParam.class);
		mEndlessAdapter.setHasMore(mPage != null && mPage.hasMore());
	}
}
