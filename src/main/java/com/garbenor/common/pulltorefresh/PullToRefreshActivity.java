/*
 * A screen around a pull-to-refresh list. The activity is the list's AdapterCreator
 * (onCreateAdapter) and PullToRefreshListener; a pull is handed to the plug-ins that listen for
 * it (SimplePullToRefreshPlugin). Events pushed with pushEventRefresh end the refresh when the
 * last of them ends (onRefreshEventEnd: no-result or fail view); pushEventLoad events end a
 * page load.
 */
package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XEndlessAdapter;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshActivity extends BaseActivity implements AdapterCreator,
		PullToRefreshPlugin.PullToRefreshListener, AdapterView.OnItemClickListener {

	protected PullToRefreshPlugin<BaseActivity> mPullToRefreshPlugin;
	private final List<Event> mRefreshEvents = new ArrayList<Event>();
	private final List<Event> mLoadEvents = new ArrayList<Event>();
	private boolean mIsCreateRefresh = true;
	private boolean mIsHideViewFirstLoad;
	private boolean mFirstLoadDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPullToRefreshPlugin = onCreatePullToRefreshPlugin();
		onInitPullToRefreshPlugin();
		registerPlugin(mPullToRefreshPlugin);
	}

	public PullToRefreshPlugin<BaseActivity> getPullToRefreshPlugin() {
		return mPullToRefreshPlugin;
	}

	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>();
	}

	/** Set up the plug-in before it is attached. */
	protected void onInitPullToRefreshPlugin() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mIsHideViewFirstLoad && !mFirstLoadDone) {
			getRefreshView().setVisibility(View.INVISIBLE);
		}
		if (mIsCreateRefresh) {
			startRefresh();
		}
	}

	/** Whether the list refreshes when the screen opens (default true). */
	public void setIsCreateRefresh(boolean refresh) {
		mIsCreateRefresh = refresh;
	}

	/** Subclasses answer true when their plug-ins are loaded with the list; none are by default. */
	public boolean isSyncPlugin() {
		return false;
	}

	/** Keeps the list hidden until its first refresh has ended. */
	public void setIsHideViewFirstLoad(boolean hide) {
		mIsHideViewFirstLoad = hide;
	}

	// ---------------- AdapterCreator ----------------

	@Override
	public ListAdapter onCreateAdapter() {
		return new SectionAdapter();
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter adapter) {
		return new XEndlessAdapter(this, adapter);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter adapter) {
		return null;
	}

	// ---------------- pull ----------------

	@Override
	public void onPullDownToRefresh() {
		for (PullToRefreshPlugin.PullToRefreshListener l : getPlugins(PullToRefreshPlugin.PullToRefreshListener.class)) {
			if (l != mPullToRefreshPlugin) {
				l.onPullDownToRefresh();
			}
		}
	}

	@Override
	public void onPullUpToRefresh() {
		for (PullToRefreshPlugin.PullToRefreshListener l : getPlugins(PullToRefreshPlugin.PullToRefreshListener.class)) {
			if (l != mPullToRefreshPlugin) {
				l.onPullUpToRefresh();
			}
		}
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		for (PullToRefreshPlugin.PullToRefreshListener l : getPlugins(PullToRefreshPlugin.PullToRefreshListener.class)) {
			if (l != mPullToRefreshPlugin) {
				l.onStartLoadMore(adapter);
			}
		}
	}

	public void startRefresh() {
		mPullToRefreshPlugin.startRefresh();
	}

	public void disableRefresh() {
		mPullToRefreshPlugin.disableRefresh();
	}

	public void enableRefresh() {
		mPullToRefreshPlugin.enableRefresh();
	}

	// ---------------- events ----------------

	public Event pushEventRefresh(String code, Object... params) {
		Event e = pushEventNoProgress(code, params);
		mRefreshEvents.add(e);
		return e;
	}

	public Event pushEventRefresh(int code, Object... params) {
		Event e = pushEventNoProgress(code, params);
		mRefreshEvents.add(e);
		return e;
	}

	public Event pushEventLoad(String code, Object... params) {
		Event e = pushEventNoProgress(code, params);
		mLoadEvents.add(e);
		return e;
	}

	public Event pushEventLoad(int code, Object... params) {
		Event e = pushEventNoProgress(code, params);
		mLoadEvents.add(e);
		return e;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (mRefreshEvents.remove(event)) {
			onOneRefreshEventEnd(event);
			if (mRefreshEvents.isEmpty()) {
				onRefreshEventEnd(event);
			}
		} else if (mLoadEvents.remove(event)) {
			onBottomLoadEventEnd(event);
		}
	}

	/** One of the refresh events has ended. */
	public void onOneRefreshEventEnd(Event event) {
	}

	/** The last refresh event has ended: shows the result state. */
	public void onRefreshEventEnd(Event event) {
		mPullToRefreshPlugin.completeRefresh();
		if (!mFirstLoadDone) {
			mFirstLoadDone = true;
			getRefreshView().setVisibility(View.VISIBLE);
		}
		if (event.isSuccess()) {
			mPullToRefreshPlugin.hideFailView();
			checkNoResult();
		} else {
			Exception e = event.getFailException();
			String msg = e instanceof StringIdException ? getString(((StringIdException) e).getStringId())
					: e == null ? null : e.getMessage();
			mPullToRefreshPlugin.setFailText(msg);
			mPullToRefreshPlugin.showFailView();
		}
	}

	/** A page load has ended. */
	public void onBottomLoadEventEnd(Event event) {
		mPullToRefreshPlugin.endLoad();
	}

	// ---------------- list ----------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		XEndlessAdapter ea = mPullToRefreshPlugin.getEndlessAdapter();
		if (position < 0 || position >= ea.getWrappedAdapter().getCount()) {
			return;
		}
		Object item = ea.getItem(position);
		for (OnItemClickPlugin p : getPlugins(OnItemClickPlugin.class)) {
			if (p.onItemClicked(parent, item, view)) {
				return;
			}
		}
		onItemClick(parent, item, view);
	}

	public void onItemClick(AdapterView<?> parent, Object item, View view) {
	}

	public ListView getListView() {
		return mPullToRefreshPlugin.getListView();
	}

	public View getRefreshView() {
		return mPullToRefreshPlugin.getRefreshView();
	}

	public void setAdapter(ListAdapter adapter) {
		mPullToRefreshPlugin.setAdapter(adapter);
	}

	public void resetAdapter() {
		mPullToRefreshPlugin.resetAdapter();
	}

	public void invalidateViews() {
		mPullToRefreshPlugin.invalidateViews();
	}

	public boolean checkNoResult() {
		return mPullToRefreshPlugin.checkAdapterIsEmpty();
	}

	public void showNoResultView() {
		mPullToRefreshPlugin.showNoResultView();
	}

	public void hideNoResultView() {
		mPullToRefreshPlugin.hideNoResultView();
	}

	public void setNoResultText(CharSequence text) {
		mPullToRefreshPlugin.setNoResultText(text);
	}

	public void setNoResultTextId(int id) {
		setNoResultText(getString(id));
	}
}
