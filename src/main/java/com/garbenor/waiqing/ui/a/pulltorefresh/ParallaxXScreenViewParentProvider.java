/*
 * Puts the parallax view in as the head view of an XScreenView, and wraps the list adapter so that
 * a blank first row takes up the parallax height minus the offset between the list and the
 * parallax view. Touches on that blank row are moved into the parallax view's coordinates and sent
 * to it, and a horizontal drag stops the list's parent from taking the touch. An optional
 * background fills the refresh view but leaves out the rectangle over the blank row, which each
 * pre-draw recomputes. onAddView runs first; a setIsShow call made before onWrapAdapter creates
 * the wrapper is stored in mInitShow and applied by the wrapper's constructor.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.R;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.adapter.wrapper.HeadViewAdapterWrapper;
import com.garbenor.waiqing.baseui.XScreenView;
import com.garbenor.waiqing.ui.TouchMoveOrientionDetector;
import com.garbenor.waiqing.utils.WUtils;

public class ParallaxXScreenViewParentProvider implements ParallaxPullDownActivityPlugin.ParallaxViewParentProvider,PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefreshInitedPlugin,ParallaxPullDownActivityPlugin.ParallaxHeightListener {
	
	private View mParallaxView;
	/**
	 * Vertical distance from the parallax view's top to the list's top. It stays null until it can
	 * be measured.
	 */
	private Integer mListRelativeParallaxViewHeight;
	private BlankAdapterWrapper mBlankAdapter;
	private boolean mInitShow = true;
	private Drawable mBgDrawable;
	/**
	 * The area over the blank row that the background drawable leaves unpainted, updated from
	 * onPreDraw.
	 */
	private Rect mBgRectTemp = new Rect();

	private PullToRefreshPlugin<?> mPullToRefreshPlugin;
	
	@Override
	public void onAddView(ParallaxPullDownActivityPlugin plugin,BaseActivity activity, View view) {
		XScreenView xscreenView = activity.findViewById(R.id.xscreen_view);
		xscreenView.setHeadView(view, new XScreenView.XScreenLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mPullToRefreshPlugin = plugin.getPullToRefreshPlugin();
		plugin.addParallaxHeightListener(this);
		mParallaxView = view;
		activity.registerPlugin(this);
	}

	@Override
	public void onPullToRefreshPluginInited(PullToRefreshPlugin<?> plugin) {
		if(mBgDrawable != null){
			WUtils.setViewBackground(mPullToRefreshPlugin.getRefreshView(), mBgDrawable);
		}
	}

	/**
	 * Must be called before the pull-to-refresh plugin finishes its init for
	 * onPullToRefreshPluginInited to apply it. It returns this so calls can be chained.
	 */
	public ParallaxXScreenViewParentProvider setBgColor(int c){
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(c);
		mBgDrawable = new Drawable() {
			
			@Override
			public void draw(Canvas canvas) {
				canvas.save();
				canvas.clipRect(getBounds());
				// DIFFERENCE removes the blank-row area from the clip, so the fill below does not
				// paint over that region.
				canvas.clipRect(mBgRectTemp, Region.Op.DIFFERENCE);
				canvas.drawRect(getBounds(), paint);
				canvas.restore();
			}
			
			@Override
			public void setColorFilter(ColorFilter cf) {
			}
			
			@Override
			public void setAlpha(int alpha) {
			}
			
			@Override
			public int getOpacity() {
				return 0;
			}
		};
		return this;
	}
	
	@Override
	public void setIsShow(boolean show) {
		// Before the wrapper exists, the value is only kept and is applied when the wrapper is
		// constructed.
		if(mBlankAdapter == null){
			mInitShow = show;
		}else{
			showParallaxView(show);
			mBlankAdapter.setIsShow(show);
		}
	}
	
	@Override
	public boolean isShow() {
		if(mBlankAdapter == null){
			return mInitShow;
		}
		return mBlankAdapter.isShow();
	}
	
	private void showParallaxView(boolean show){
		mParallaxView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin, ListAdapter adapter) {
		plugin.getListView().setFadingEdgeLength(0);
		plugin.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mBlankAdapter = new BlankAdapterWrapper(adapter);
		return mBlankAdapter;
	}
	
	private int getParallaxHeight(){
		// If the view has not been laid out, it is measured at the full screen width with no
		// height limit to get its natural height.
		int height = mParallaxView.getMeasuredHeight();
		if(height == 0){
			mParallaxView.measure(View.MeasureSpec.makeMeasureSpec(XApplication.getScreenWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = mParallaxView.getMeasuredHeight();
		}
		return height;
	}
	
	@Override
	public void onParallaxHeightChanged(int height) {
		if(mBlankAdapter != null && mBlankAdapter.mBlankView != null){
			// Example: parallax height 600 and offset 120 give the blank row a minimum height of
			// 480.
			int realHeight = height - getListRelativeParallaxViewHeight();
			mBlankAdapter.mBlankView.setMinimumHeight(realHeight);
		}
	}
	
	private int getListRelativeParallaxViewHeight(){
		// Measured in screen coordinates and cached only if the refresh view is visible. Example:
		// list top 200 and parallax top 80 give 120. Otherwise title_height is returned without
		// caching, so the next call measures again.
		if(mListRelativeParallaxViewHeight == null){
			Rect r = new Rect();
			if(mPullToRefreshPlugin.getRefreshView().getGlobalVisibleRect(r)){
				int top = r.top;
				mParallaxView.getGlobalVisibleRect(r);
				mListRelativeParallaxViewHeight = top - r.top;
			}
		}
		if(mListRelativeParallaxViewHeight == null){
			return XApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.title_height);
		}
		return mListRelativeParallaxViewHeight;
	}
	
	private class BlankAdapterWrapper extends HeadViewAdapterWrapper{
		
		
		private TouchMoveOrientionDetector mTouchMoveDetector;

		public BlankAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
			// Applies the show state stored before the wrapper existed to both the wrapper and the
			// parallax view.
			if(mInitShow != isShow()){
				setIsShow(mInitShow);
				showParallaxView(mInitShow);
			}
			mTouchMoveDetector = new TouchMoveOrientionDetector(mParallaxView.getContext());
		}
		
		private View mBlankView;

		@Override
		public View getTopView(View recycle, ViewGroup parent) {
			// A blank view is built only when there is no view to recycle, and mBlankView always
			// points to the most recently built one.
			if(recycle == null){
				View view = new View(parent.getContext());
				view.setMinimumHeight(getParallaxHeight() - getListRelativeParallaxViewHeight());
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(mTouchMoveDetector.onTouchEvent(event)){
							if(mTouchMoveDetector.isDetectFinish()){
								TouchMoveOrientionDetector.Direction dir = mTouchMoveDetector.getDetectDirection();
								if(dir != null){
									if(dir == TouchMoveOrientionDetector.Direction.Left || dir == TouchMoveOrientionDetector.Direction.Right){
										v.getParent().requestDisallowInterceptTouchEvent(true);
									}
								}
							}
						}
						// The event is shifted into the parallax view's coordinates for the
						// dispatch and then shifted back, so the list still gets the event
						// unchanged.
						int offset = getListRelativeParallaxViewHeight();
						event.offsetLocation(0, offset);
						boolean result = mParallaxView.dispatchTouchEvent(event);
						event.offsetLocation(0, -offset);
						return result;
					}
				});
				view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						// Keeps the cut-out rectangle running from the top left to the list width
						// and to the blank row's bottom, clamped at 0 and set to 0 when the row is
						// not in the list. It invalidates only when the rectangle changes and
						// returns true so drawing goes ahead.
						if(mBgDrawable != null){
							int right = mPullToRefreshPlugin.getRefreshView().getWidth();
							int bottom = 0;
							int pos = -1;
							try{
								pos = mPullToRefreshPlugin.getListView().getPositionForView(mBlankView);
							}catch(Exception e){
								e.printStackTrace();
							}
							if(pos != -1){
								bottom = mBlankView.getBottom();
								if(bottom < 0){
									bottom = 0;
								}
							}
							if(right != mBgRectTemp.right || bottom != mBgRectTemp.bottom){
								mBgRectTemp.set(0, 0, right, bottom);
								mPullToRefreshPlugin.getRefreshView().invalidate();
							}
						}
						return true;
					}
				});
				mBlankView = view;
				recycle = view;
			}
			return recycle;
		}
	}
}
