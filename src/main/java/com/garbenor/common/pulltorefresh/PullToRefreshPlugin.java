/*
 * A list that refreshes by pulling and loads further pages at its end, as an activity plug-in.
 * Attached, it builds its adapters from the AdapterCreator (the activity unless one is set):
 * the content adapter, wrapped by the AdapterCreatorPlugins, the endless wrapper and optionally
 * the animation. Subclasses supply the views (the list, the refresh view); the content status
 * views (fail, no result) come from the ContentStatusViewProvider.
 */
package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.SimpleContentStatusViewProvider;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PullToRefreshPlugin<T extends BaseActivity> extends ActivityPlugin<T>
		implements AdapterCreator, SetBaseAdapter.ItemObserver, XEndlessAdapter.OnLoadMoreListener {

	/** Told when the user pulls or the list reaches its end. */
	public interface PullToRefreshListener {
		void onPullDownToRefresh();

		void onPullUpToRefresh();

		void onStartLoadMore(XEndlessAdapter adapter);
	}

	/** Wraps the content adapter (a header, say). */
	public interface AdapterCreatorPlugin extends ActivityBasePlugin {
		ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin, ListAdapter adapter);
	}

	/** Told when a plug-in has built its list. */
	public interface PullToRefreshInitedPlugin extends ActivityBasePlugin {
		void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin);
	}

	/** Says whether the list has nothing to show. */
	public interface AdapterEmptyChecker {
		boolean isAdapterEmpty();
	}

	/** Keeps the page state of the lists loaded by event code. */
	public interface XHttpPaginationManager {
		XHttpPagination getXHttpPagination(Object code);

		void setXHttpPagination(XHttpPagination pagination, Object code);
	}

	/** Page state per code. */
	public static class SingleXHttpPaginationManager implements XHttpPaginationManager {
		private final HashMap<Object, XHttpPagination> mMap = new HashMap<Object, XHttpPagination>();

		@Override
		public XHttpPagination getXHttpPagination(Object code) {
			return mMap.get(code);
		}

		@Override
		public void setXHttpPagination(XHttpPagination pagination, Object code) {
			mMap.put(code, pagination);
		}
	}

	protected AdapterCreator mAdapterCreator;
	protected XEndlessAdapter mEndlessAdapter;
	protected AnimatableAdapter mAnimationAdapter;
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	protected ContentStatusViewProvider mContentStatusViewProvider;
	protected PullToRefreshListener mPullToRefreshListener;
	protected AdapterEmptyChecker mAdapterEmptyChecker;
	private boolean mScrollToFirstItemWhenClickTitle;
	private Event mCurrentLoadEvent;
	private final List<Event> mRefreshEvents = new ArrayList<Event>();
	private boolean mIsCreateRefresh = true;
	private boolean mIsHideViewFirstLoad;
	private boolean mFirstLoadDone;

	public PullToRefreshPlugin<T> setAdapterCreator(AdapterCreator creator) {
		mAdapterCreator = creator;
		return this;
	}

	public AdapterCreator getAdapterCreator() {
		return mAdapterCreator;
	}

	public PullToRefreshPlugin<T> setPullToRefreshListener(PullToRefreshListener l) {
		mPullToRefreshListener = l;
		return this;
	}

	public PullToRefreshListener getPullToRefreshListener() {
		return mPullToRefreshListener;
	}

	public PullToRefreshPlugin<T> setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mOnItemClickListener = l;
		return this;
	}

	public abstract void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l);

	public void setContentStatusViewProvider(ContentStatusViewProvider p) {
		mContentStatusViewProvider = p;
	}

	public ContentStatusViewProvider getContentStatusViewProvider() {
		return mContentStatusViewProvider;
	}

	protected ContentStatusViewProvider onCreateContentStatusViewProvider() {
		return new SimpleContentStatusViewProvider(mActivity);
	}

	public void setAdapterEmptyChecker(AdapterEmptyChecker checker) {
		mAdapterEmptyChecker = checker;
	}

	public void setIsScrollToFirstItemWhenClickTitle(boolean scroll) {
		mScrollToFirstItemWhenClickTitle = scroll;
		if (scroll && mActivity != null && mActivity.getBaseScreen() != null && mActivity.getBaseScreen().getViewTitle() != null) {
			mActivity.getBaseScreen().getViewTitle().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mScrollToFirstItemWhenClickTitle) {
						onScrollToFirstItem();
					}
				}
			});
		}
	}

	protected void onScrollToFirstItem() {
		setSelection(0);
	}

	@Override
	protected void onAttachActivity(T activity) {
		super.onAttachActivity(activity);
		if (mAdapterCreator == null && activity instanceof AdapterCreator) {
			mAdapterCreator = (AdapterCreator) activity;
		}
		if (mPullToRefreshListener == null && activity instanceof PullToRefreshListener) {
			mPullToRefreshListener = (PullToRefreshListener) activity;
		}
		if (mOnItemClickListener == null && activity instanceof AdapterView.OnItemClickListener) {
			mOnItemClickListener = (AdapterView.OnItemClickListener) activity;
		}
		if (mContentStatusViewProvider == null) {
			mContentStatusViewProvider = onCreateContentStatusViewProvider();
		}
		ListAdapter adapter = onCreateAdapter();
		for (AdapterCreatorPlugin p : activity.getPlugins(AdapterCreatorPlugin.class)) {
			adapter = p.onWrapAdapter(this, adapter);
		}
		mEndlessAdapter = onCreateEndlessAdapter(adapter);
		mEndlessAdapter.setOnLoadMoreListener(this);
		if (adapter instanceof SetBaseAdapter) {
			((SetBaseAdapter<?>) adapter).registerItemObserver(this);
		}
		mAnimationAdapter = onCreateAnimationAdapter(mEndlessAdapter);
		if (mAnimationAdapter != null) {
			mEndlessAdapter.setAnimatableAdapter(mAnimationAdapter);
		}
	}

	/** Tells the PullToRefreshInitedPlugins; subclasses call it once their views exist. */
	protected void notifyInited() {
		if (mIsHideViewFirstLoad && !mFirstLoadDone && getRefreshView() != null) {
			getRefreshView().setVisibility(View.INVISIBLE);
		}
		for (PullToRefreshInitedPlugin p : mActivity.getPlugins(PullToRefreshInitedPlugin.class)) {
			p.onPullToRefreshPluginInited(this);
		}
	}

	// AdapterCreator: by default the creator given (the activity).

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapterCreator.onCreateAdapter();
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		XEndlessAdapter e = mAdapterCreator == null ? null : mAdapterCreator.onCreateEndlessAdapter(adapter);
		return e != null ? e : new XEndlessAdapter(mActivity, adapter);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
		return mAdapterCreator == null ? null : mAdapterCreator.onCreateAnimationAdapter(adapter);
	}

	public XEndlessAdapter getEndlessAdapter() {
		return mEndlessAdapter;
	}

	// ---------------- refresh ----------------

	/** Starts a refresh as if pulled. */
	public void startRefresh() {
		onStartRefreshImpl();
		onPullDownToRefresh();
	}

	public void onPullDownToRefresh() {
		if (mPullToRefreshListener != null) {
			mPullToRefreshListener.onPullDownToRefresh();
		}
	}

	public void onPullUpToRefresh() {
		if (mPullToRefreshListener != null) {
			mPullToRefreshListener.onPullUpToRefresh();
		}
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		if (mPullToRefreshListener != null) {
			mPullToRefreshListener.onStartLoadMore(adapter);
		}
	}

	/** Pushes a page load; the load ends when the event does. */
	public Event pushEventLoad(String code, Object... params) {
		Event e = mActivity.pushEventNoProgress(code, params);
		mCurrentLoadEvent = e;
		e.addEventListener(new com.garbenor.core.EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if (mCurrentLoadEvent == event) {
					mCurrentLoadEvent = null;
				}
				endLoad();
			}
		});
		return e;
	}

	/** Stops waiting for the page load pushed with pushEventLoad. */
	public void cancelLoadMore() {
		if (mCurrentLoadEvent != null) {
			mCurrentLoadEvent = null;
			endLoad();
		}
	}

	/** A refresh event of this list: when the last one ends, the refresh completes. */
	public void addRefreshEvent(Event e) {
		mRefreshEvents.add(e);
		e.addEventListener(new com.garbenor.core.EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				if (mRefreshEvents.remove(event) && mRefreshEvents.isEmpty()) {
					completeRefresh();
				}
			}
		});
	}

	public void clearRefreshEvents() {
		mRefreshEvents.clear();
	}

	/** Whether the list refreshes when the screen opens (default true). */
	public void setIsCreateRefresh(boolean refresh) {
		mIsCreateRefresh = refresh;
	}

	/** Keeps the list hidden until onFirstLoadSuccess. */
	public void setIsHideViewFirstLoad(boolean hide) {
		mIsHideViewFirstLoad = hide;
	}

	/** The first load has ended well: shows the list. */
	public void onFirstLoadSuccess() {
		if (!mFirstLoadDone) {
			mFirstLoadDone = true;
			if (getRefreshView() != null) {
				getRefreshView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mIsCreateRefresh && !(mActivity instanceof PullToRefreshActivity
				&& ((PullToRefreshActivity) mActivity).getPullToRefreshPlugin() == this)) {
			startRefresh();
		}
	}

	/** Whether a page load pushed with pushEventLoad is running. */
	public boolean isCurrentRequestLoadMore() {
		return mCurrentLoadEvent != null;
	}

	/** The refresh has ended. */
	public void completeRefresh() {
		onCompleteRefresh();
	}

	public void setHasMore(boolean hasMore) {
		mEndlessAdapter.setHasMore(hasMore);
	}

	public void endLoad() {
		mEndlessAdapter.endLoad();
	}

	// ---------------- content state ----------------

	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		checkAdapterIsEmpty();
	}

	/** Shows the no-result view when the list is empty, else hides it. */
	public boolean checkAdapterIsEmpty() {
		boolean empty = mAdapterEmptyChecker != null ? mAdapterEmptyChecker.isAdapterEmpty()
				: mEndlessAdapter != null && mEndlessAdapter.getWrappedAdapter().getCount() == 0;
		if (empty) {
			showNoResultView();
		} else {
			hideNoResultView();
		}
		return empty;
	}

	public void showNoResultView() {
		mContentStatusViewProvider.hideFailView();
		mContentStatusViewProvider.showNoResultView();
	}

	public void hideNoResultView() {
		mContentStatusViewProvider.hideNoResultView();
	}

	public void showFailView() {
		mContentStatusViewProvider.hideNoResultView();
		mContentStatusViewProvider.showFailView();
	}

	public void hideFailView() {
		mContentStatusViewProvider.hideFailView();
	}

	public void setFailText(CharSequence text) {
		mContentStatusViewProvider.setFailText(text);
	}

	public void setNoResultText(CharSequence text) {
		mContentStatusViewProvider.setNoResultText(text);
	}

	public void addContentView(View view, FrameLayout.LayoutParams lp) {
		mContentStatusViewProvider.addContentView(view, lp);
	}

	// ---------------- what subclasses supply ----------------

	public abstract void invalidateViews();

	public abstract void setSelection(int position);

	public abstract void smoothSetSelection(int position);

	public abstract void disableRefresh();

	public abstract void enableRefresh();

	public abstract boolean isRefreshDisabled();

	public abstract boolean isRefreshing();

	protected abstract void onCompleteRefresh();

	/** Shows the refresh as running. */
	public abstract void onStartRefreshImpl();

	public abstract void setAdapter(ListAdapter adapter);

	/** Shows the plug-in's own adapters again. */
	public abstract void resetAdapter();

	public abstract ListView getListView();

	public abstract View getRefreshView();
}
