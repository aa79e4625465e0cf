/*
 * Adapts the pull-to-refresh plugin to a LinearListView placed inside a ScrollViewEx, where
 * refresh itself is a no-op and list behaviour is rebuilt from the scroll view's scroll position
 * and the child views' bounds. onAttachActivity must run first because it looks up both views and
 * creates the proxy that every other method relies on; onPostCreate then installs the adapter and
 * detects sticky-header support. Scroll callbacks from ScrollViewEx drive the sticky-header logic,
 * which shares the current pinned view, its view type and a ViewTypeRecycler across
 * onScrollChanged, offsetByNextStickView, setCurrentStickyView and goneStickView. Item clicks are
 * re-sent to AdapterView listeners through AdapterViewProxy.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.linearlistview.LinearListView;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.StickyUtils;
import com.garbenor.common.pulltorefresh.ViewTypeRecycler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.waiqing.view.ScrollViewEx;

@SuppressWarnings("rawtypes")
public class LinearListViewPullToRefreshPlugin extends PullToRefreshPlugin<BaseActivity> implements LinearListView.OnItemClickListener,ScrollViewEx.OnScrollListener,LinearListView.OnItemLongClickListener{
	
	private ScrollViewEx mScrollView;
	private LinearListView mListView;
	/**
	 * Passed as the parent to click listeners, so code written for a real AdapterView gets an
	 * object whose getAdapter returns the endless adapter.
	 */
	private AdapterViewProxy mAdapterViewProxy;
	/**
	 * The LinearListView calls this plugin on long clicks only after setOnItemLongClickListener
	 * has run, and this plugin then passes the call on to this listener.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	
	@Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		// The layout must provide both ids; if either lookup returns null, the setter call that
		// follows throws a NullPointerException.
		mScrollView = activity.findViewById(R.id.sv);
		mScrollView.setOnScrollListener(this);
		mListView = activity.findViewById(R.id.llv);
		mListView.setOnItemClickListener(this);
		mListView.setDividerDrawable(null);
		mListView.setFocusable(false);
		mAdapterViewProxy = new AdapterViewProxy(activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The adapter is installed first so that the wrapped adapter checked below is the one in
		// use.
		resetAdapter();
		// Sticky headers are turned on only when the adapter inside the endless adapter implements
		// StickyHeader, and that adapter then also supplies the header views.
		if(mIsStickyHeader == false){
			ListAdapter lAdapter = mEndlessAdapter.getWrappedAdapter();
			if(lAdapter instanceof StickyHeader){
				mIsStickyHeader = true;
				mStickyRecycle = new ViewTypeRecycler();
				mStickyHeader = (StickyHeader)lAdapter;
			}
		}
		if(mScrollView != null){
			// Posted so the reset to the top runs after the current message, once the rows added
			// by the adapter have been laid out.
			post(new Runnable() {
				@Override
				public void run() {
					mScrollView.scrollTo(0, 0);
				}
			});
		}
	}
	
	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
		mListView.setOnItemLongClickListener(this);
		mOnItemLongClickListener = l;
	}
	
	@Override
	public void invalidateViews() {
		mEndlessAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onScrollToFirstItem() {
		super.onScrollToFirstItem();
		if(mScrollView != null){
			mScrollView.smoothScrollTo(0, 0);
		}
	}
	
	//////////////////////////////////////////////////////
	// OnScrollListener实现（支持粘性布局）
	//////////////////////////////////////////////////////
	private View mCurrentStickyView;
	private int mCurrentStickyViewType;
	private ViewTypeRecycler mStickyRecycle;
	private StickyHeader mStickyHeader;
	private boolean mIsStickyHeader;
	private FrameLayout mStickyViewWrap;
	
	@Override
	public void onScrollChanged(int l, int scrollY, int oldl, int oldt) {
		if(mIsStickyHeader){
			int firstVisibleItem = -1;
			int lastVisibleItem = -1;
			int visibleItemCount = mListView.getChildCount();
			for(int i=0;i<visibleItemCount;i++){
				View view = mListView.getChildAt(i);
				if(firstVisibleItem == -1){
					if(view.getBottom() >= scrollY){
						firstVisibleItem = i;
					}
				}else{
					if(view.getBottom() >= scrollY + mScrollView.getHeight()){
						lastVisibleItem = i;
						break;
					}
				}
			}
			// When the content ends above the viewport bottom, no last item is found and the
			// pinned header is left as it is.
			if(firstVisibleItem < 0 || lastVisibleItem < 0){
				return;
			}
			visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
			int firstItemType = mListView.getAdapter().getItemViewType(firstVisibleItem);
			// If the first visible item is itself sticky, its copy is pinned only once its real
			// top reaches or passes the viewport top, so it never covers the real row.
			if(isItemViewTypeSticky(firstItemType)){
				if(mCurrentStickyView != null){
					goneStickView(mCurrentStickyView);
				}
				if(mListView.getChildAt(firstVisibleItem).getTop() - scrollY <= 0){
					setCurrentStickyView(mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(firstItemType), 
							firstItemType, firstVisibleItem, mListView) , firstItemType);
					for(int i=firstVisibleItem+1,count=firstVisibleItem+visibleItemCount;i<count;i++){
						if(offsetByNextStickView(i,firstVisibleItem)){
							break;
						}
					}
				}
				return;
			}
			boolean isThrough = false;
			// Otherwise the pinned header is the nearest sticky item at or above the first visible
			// position, found by walking backwards to 0.
			for(int i=firstVisibleItem;i>=0;i--){
				int type = mListView.getAdapter().getItemViewType(i);
				if(isItemViewTypeSticky(type)){
					if(mCurrentStickyView != null){
						mStickyRecycle.recycleView(mCurrentStickyViewType,mCurrentStickyView);
					}
					setCurrentStickyView(mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(type), 
							type, i, mListView) , type);
					isThrough = true;
					break;
				}
			}
			if(isThrough){
				if(mCurrentStickyView != null){
					for(int i=firstVisibleItem,count=firstVisibleItem+visibleItemCount;i<count;i++){
						if(offsetByNextStickView(i,firstVisibleItem)){
							break;
						}
					}
				}
				return;
			}
			// No sticky item exists above, so the pinned view is hidden and forgotten.
			if(mCurrentStickyView != null){
				goneStickView(mCurrentStickyView);
				mCurrentStickyView = null;
			}
		}
	}
	
	/**
	 * When the item at index is sticky, it moves the pinned view up by however far this next
	 * header overlaps it. Example: pinned height 50, next top 1020 and scrollY 1000 give
	 * 1020-50-1000 = -30. It returns true for any sticky type, even without a child view, so
	 * callers stop scanning.
	 */
	protected boolean offsetByNextStickView(int index,int startIndex){
		int itemViewType = mListView.getAdapter().getItemViewType(index);
		if(isItemViewTypeSticky(itemViewType)){
			View view = mListView.getChildAt(index);
			if(view != null){
				goneStickView(mStickyHeader.getStickyHeaderView(
						mStickyRecycle.obtainView(itemViewType), 
						itemViewType, 
						index, 
						mListView));
				int height = mCurrentStickyView.getHeight();
				int plus = view.getTop() - height - mScrollView.getScrollY();
				if(plus < 0){
					ViewHelper.setTranslationY(mCurrentStickyView, plus);
				}else{
					ViewHelper.setTranslationY(mCurrentStickyView, 0);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Negative view types are never treated as sticky and are not passed to the StickyHeader.
	 */
	protected boolean isItemViewTypeSticky(int itemViewType){
		if(itemViewType < 0){
			return false;
		}
		return mStickyHeader.isItemViewTypeSticky(itemViewType);
	}
	
	/**
	 * A detached view is added to the top of a shared FrameLayout wrapper, while a view that is
	 * already attached is only made visible again. The wrapper is created once, on the first
	 * pinned view, through the content status provider, and its margin is set relative to the
	 * refresh view.
	 */
	protected void setCurrentStickyView(View view,int type){
		if(mCurrentStickyView != null && mCurrentStickyView != view){
			goneStickView(mCurrentStickyView);
		}
		if(view.getParent() == null){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP;
            if(mStickyViewWrap == null){
            	mStickyViewWrap = new FrameLayout(mActivity);
            	FrameLayout.LayoutParams wrapFlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	wrapFlp.gravity = Gravity.TOP;
            	mContentStatusViewProvider.addContentView(mStickyViewWrap, wrapFlp);
            	StickyUtils.handleStickyViewWrapMargin(mStickyViewWrap, getRefreshView());
            }
            mStickyViewWrap.addView(view, lp);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		mCurrentStickyView = view;
		mCurrentStickyViewType = type;
	}
	
	/**
	 * Only the current pinned view goes back to the recycler under its own type, so obtainView can
	 * reuse it. Any other view is just hidden.
	 */
	private void goneStickView(View stickView){
		stickView.setVisibility(View.GONE);
		if(stickView == mCurrentStickyView){
			mStickyRecycle.recycleView(mCurrentStickyViewType, stickView);
		}
	}
	//////////////////////////////////////////////////////
	// OnScrollListener实现（支持粘性布局）
	//////////////////////////////////////////////////////
	
	@Override
	public void setSelection(int position) {
		// Position is used as a child index, and the scroll view is scrolled to that child's top.
		if(mScrollView != null){
			View view = mListView.getChildAt(position);
			if(view != null && view.getTop() >= 0){
				mScrollView.scrollTo(0, view.getTop());
			}
		}
	}
	
	@Override
	public void smoothSetSelection(int position) {
		if(mScrollView != null){
			View view = mListView.getChildAt(position);
			if(view != null && view.getTop() >= 0){
				mScrollView.smoothScrollTo(0, view.getTop());
			}
		}
	}
	
	@Override
	public void disableRefresh() {
	}

	@Override
	public void enableRefresh() {
	}
	@Override
	public boolean isRefreshDisabled() {
		// Refresh is always reported as disabled and never running; the refresh hooks around it do
		// nothing.
		return true;
	}
	
	@Override
	public boolean isRefreshing() {
		return false;
	}

	@Override
	protected void onCompleteRefresh() {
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
		// With an animation adapter, it is given the ListView from getListView and then set as the
		// LinearListView's adapter in place of the endless adapter.
		if(mAnimationAdapter == null){
			mListView.setAdapter(mEndlessAdapter);
		}else{
			mAnimationAdapter.setAbsListView(getListView());
			mListView.setAdapter(mAnimationAdapter);
		}
	}
	
	@Override
	public ListView getListView() {
		// Returns a new ListView that is not attached, on every call; the view that is actually
		// shown is the one from getRefreshView.
		return new ListView(mActivity);
	}
	
	@Override
	public View getRefreshView() {
		return mListView;
	}

	@Override
	public void onItemClick(LinearListView parent, View v, int position,
			long id) {
		// The proxy stands in for the parent, and position is the LinearListView's index.
		if(mOnItemClickListener != null){
			mOnItemClickListener.onItemClick(mAdapterViewProxy, v, position, id);
		}
	}
	
	@Override
	public void onItemLongClick(LinearListView parent, View v, int position,
			long id) {
		if(mOnItemLongClickListener != null){
			mOnItemLongClickListener.onItemLongClick(mAdapterViewProxy, v, position, id);
		}
	}
	
	private class AdapterViewProxy extends AdapterView<ListAdapter>{

		public AdapterViewProxy(Context context) {
            super(context);
        }
		
		/**
         * @return EndlessAdapter
         */
		@Override
		public android.widget.ListAdapter getAdapter() {
			return mEndlessAdapter;
		}
		
		@Override
		public void setAdapter(ListAdapter adapter) {
			LinearListViewPullToRefreshPlugin.this.setAdapter(adapter);
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {
		}
	}
}
