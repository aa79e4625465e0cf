/*
 * Moves the title view up as the list scrolls past its header rows. While a header row is the
 * first visible item, the title moves up its full height; when the first visible item is the row
 * just after the headers, it moves up by the share of that row still on screen; in every other
 * case it is reset to 0. The adapter must be a HeaderViewListAdapter because of the cast in
 * onScroll.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.Hideable;
import com.garbenor.common.ListViewScrollPlugin;
import com.garbenor.core.R;
import com.garbenor.waiqing.ui.HideableListener;

public class ParallaxXScreenViewTitleScrollPlugin implements ListViewScrollPlugin,HideableListener{
	
	private View mViewTitle;
	private boolean mParallaxShow = true;
	
	public ParallaxXScreenViewTitleScrollPlugin(View viewTitle) {
		mViewTitle = viewTitle;
	}
	
	/**
	 * Hiding resets the title to its untranslated position, and because mParallaxShow is then
	 * false, later scrolls keep it at 0.
	 */
	public void setParallaxShow(boolean show){
		if(mParallaxShow != show){
			mParallaxShow = show;
			if(show == false){
				ViewHelper.setTranslationY(mViewTitle, 0);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int status = view.getWindowVisibility();
		// Skipped while the window is not shown, so the title keeps its last translation.
		if(status == View.INVISIBLE || status == View.GONE){
			return;
		}
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) view.getAdapter();
		float topViewTransRatio = 0;
		boolean topViewIsShow = false;
		View topView = null;
		if(mParallaxShow && adapter != null){
			int headerCount = adapter.getHeadersCount();
			// Example: with two headers, first positions 0 and 1 move the title up its full
			// height, and position 2 uses the share of its first child that is still visible.
			if(firstVisibleItem < headerCount){
				topViewIsShow = true;
				topViewTransRatio = 1;
			}else if(firstVisibleItem == headerCount){
				topViewIsShow = true;
				topView = view.getChildAt(0);
			}
		}
		float parallaxRatio = 0;
		if(topViewIsShow){
			// Ratio is the visible height over the measured height; for example, 150 of 300 gives
			// 0.5. The translation set here is then replaced below by one using the same ratio.
			if(topView != null && topView.isShown()){		// 底还没彻底离开屏幕的时候要隐藏
				Rect r = new Rect();
				topView.getGlobalVisibleRect(r);
				int topViewHeight = r.bottom - r.top;
				int topViewMeasureHeight = topView.getMeasuredHeight();
				Float shownHeight = Float.valueOf(String.valueOf(topViewHeight)) ;
				Float topViewHeightF = Float.valueOf(String.valueOf(topViewMeasureHeight));
				parallaxRatio = shownHeight / topViewHeightF;
				float topViewCanTransY = topView.getResources().getDimensionPixelSize(R.dimen.title_height) * parallaxRatio;
				ViewHelper.setTranslationY(mViewTitle, - topViewCanTransY);
			}
		}
		if(topViewTransRatio == 0 && parallaxRatio == 0){
			ViewHelper.setTranslationY(mViewTitle, 0);
		}else{
			float finalTransRatio = topViewTransRatio != 0 ? topViewTransRatio : parallaxRatio;
			int titleHeight = mViewTitle.getLayoutParams().height;
			// A title whose layout height is not a positive number of pixels falls back to the
			// title_height dimension. Example: 96 pixels at ratio 0.5 gives a translation of -48.
			if(titleHeight <= 0){
				titleHeight = mViewTitle.getResources().getDimensionPixelSize(R.dimen.title_height);
			}
			float transY = titleHeight * finalTransRatio; 
			ViewHelper.setTranslationY(mViewTitle, -transY);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onHideableChanged(Hideable hideable, boolean hide) {
		// Only changes from ParallaxXScreenViewParentProvider are acted on, and their hide flag is
		// passed straight through.
		if(hideable instanceof ParallaxXScreenViewParentProvider){
			setParallaxShow(hide);
		}
	}

}
