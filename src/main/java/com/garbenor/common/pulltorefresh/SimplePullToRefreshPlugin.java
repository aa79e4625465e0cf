/*
 * Fills a SetBaseAdapter from one list event code: a pull pushes the code (as a refresh of the
 * screen), the end of the list pushes it with the next page; the answer's List replaces the items
 * (or, for a page, is added) and its page says whether there is more.
 */
package com.garbenor.common.pulltorefresh;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

public class SimplePullToRefreshPlugin extends ActivityPlugin<BaseActivity>
		implements PullToRefreshPlugin.PullToRefreshListener, BaseActivity.OnActivityEventEndPlugin {

	/** The value pushed with the code (a map of request values, an id...). */
	public interface LoadEventParamProvider {
		Object buildLoadEventParam(SimplePullToRefreshPlugin plugin);
	}

	private final PullToRefreshPlugin<?> mPullToRefreshPlugin;
	@SuppressWarnings("rawtypes")
	private final SetBaseAdapter mAdapter;
	private String mLoadEventCode;
	private LoadEventParamProvider mParamProvider;
	private HttpPageParam mPage;

	public SimplePullToRefreshPlugin(PullToRefreshPlugin<?> plugin, SetBaseAdapter<?> adapter) {
		mPullToRefreshPlugin = plugin;
		mAdapter = adapter;
	}

	public SimplePullToRefreshPlugin setLoadEventCode(String code) {
		mLoadEventCode = code;
		return this;
	}

	public String getLoadEventCode() {
		return mLoadEventCode;
	}

	public SimplePullToRefreshPlugin setLoadEventParamProvider(LoadEventParamProvider p) {
		mParamProvider = p;
		return this;
	}

	private Object[] params(HttpPageParam page) {
		List<Object> l = new ArrayList<Object>();
		Object p = mParamProvider == null ? null : mParamProvider.buildLoadEventParam(this);
		if (p != null) {
			l.add(p);
		}
		if (page != null) {
			l.add(page);
		}
		return l.toArray();
	}

	@Override
	public void onPullDownToRefresh() {
		if (mLoadEventCode == null) {
			return;
		}
		if (mActivity instanceof PullToRefreshActivity) {
			((PullToRefreshActivity) mActivity).pushEventRefresh(mLoadEventCode, params(null));
		} else {
			mActivity.pushEventNoProgress(mLoadEventCode, params(null));
		}
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		if (mLoadEventCode == null || mPage == null || !mPage.hasMore()) {
			adapter.endLoad();
			return;
		}
		if (mActivity instanceof PullToRefreshActivity) {
			((PullToRefreshActivity) mActivity).pushEventLoad(mLoadEventCode, params(mPage));
		} else {
			mActivity.pushEventNoProgress(mLoadEventCode, params(mPage));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityEventEnd(Event event) {
		if (mLoadEventCode == null || !event.isEventCode(mLoadEventCode) || !event.isSuccess()) {
			return;
		}
		List<?> list = event.findReturnParam(List.class);
		boolean isLoad = event.findParam(HttpPageParam.class) != null;
		if (list != null) {
			if (isLoad) {
				mAdapter.addAll(list);
			} else {
				mAdapter.replaceAll(list);
			}
		}
		mPage = event.findReturnParam(HttpPageParam.class);
		mPullToRefreshPlugin.setHasMore(mPage != null && mPage.hasMore());
	}
}
