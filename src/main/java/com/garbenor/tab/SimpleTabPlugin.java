/*
 * Builds and drives a tab bar inside an activity. The constructor finds or adds the tab container
 * and places the tab layout view in it, and addTab records each title and gets its view from a
 * TabViewProvider. mTabs and the layout's children must stay index-aligned, because titles are
 * read by index and clicks are mapped back through the layout's child index. After tabs are added,
 * build connects the optional Indicator to the view with id indicator. onTabSelected then updates
 * both the strip and the indicator.
 */
package com.garbenor.tab;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gallery.R;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.common.XTabIndicatorAnimation;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ViewUtils;

import java.util.ArrayList;

public class SimpleTabPlugin implements TabPlugin,View.OnClickListener{

	private FrameLayout mContentView;
	private TabLayout mTabLayout;

	/**
	 * Width 0 with weight 1 splits the row evenly among tabs, and the constructor centers each
	 * one. addTab reads this field at call time, so setTabViewLayoutParams only affects tabs added
	 * afterwards.
	 */
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
	private Indicator mIndicator;
	private ArrayList<String> mTabs = new ArrayList<String>();
	private OnTabClickListener mOnTabClickListener;

	public SimpleTabPlugin(Activity activity) {
	    // The fallback runs when the lookup finds no view or the FrameLayout cast throws. It inflates
	    // simple_tab_layout and adds it at full width and wrapped height.
	    try{
	        mContentView = activity.findViewById(R.id.layoutTab);
	        if(mContentView == null){
	            throw new IllegalStateException("layoutTab not found");
	        }
	    }catch(Exception e){
	        mContentView = (FrameLayout) SystemUtils.inflate(activity, R.layout.simple_tab_layout);
	        activity.addContentView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	    }
		// Any existing children of the container are cleared before the tab layout goes in.
		mContentView.removeAllViews();
		mTabLayout = onCreateTabLayout(mContentView);
		if(mTabLayout instanceof View){
			mContentView.addView((View)mTabLayout);
		}else{
			// TabLayout is an interface, so an onCreateTabLayout override that returns a non-View
			// fails construction here.
			throw new Error("TabLayout must be View");
		}
		mLayoutParams.gravity = Gravity.CENTER;
	}

	public TabLayout onCreateTabLayout(View parent){
	    return new SimpleTabLayout(parent.getContext());
	}
	
	public SimpleTabPlugin setIndicator(Indicator indicator) {
		mIndicator = indicator;
		return this;
	}

	public SimpleTabPlugin setSimpleIndicator() {
		return setIndicator(new SimpleIndicator());
	}

	public Indicator getIndicator() {
		return mIndicator;
	}

	@Override
	public View addTab(String tab) {
		mTabs.add(tab);
		View view = onCreateTabView(mTabs.size() - 1);
		view.setOnClickListener(this);
		mTabLayout.addTabView(view, mLayoutParams);
		return view;
	}

	@Override
	public void build() {
		buildIndicator();
	}

	public void buildIndicator() {
		if (mIndicator != null) {
			mIndicator.onInitIndicator(this);
		}
	}
	
	@Override
	public int getCount() {
		return mTabs.size();
	}
	
	public SimpleTabPlugin setTabViewLayoutParams(LinearLayout.LayoutParams layoutParams){
		mLayoutParams = layoutParams;
		return this;
	}
	
	@Override
	public void removeTab(int position) {
		mTabs.remove(position);
		mTabLayout.removeTabView(position);
	}
	
	@Override
	public void removeAll() {
		mTabs.clear();
		mTabLayout.removeAllTabView();
	}

	@Override
	public CharSequence getTab(int position) {
		return mTabs.get(position);
	}

	@Override
	public View getTabView(int position) {
		return mTabLayout.getTabView(position);
	}

	@Override
	public void onTabSelected(int position) {
		mTabLayout.onTabSelected(position);
		if (mIndicator != null) {
			mIndicator.onTabSelected(position);
		}
	}

	@Override
	public void hideTab() {
		mContentView.setVisibility(View.GONE);
	}

	@Override
	public void showTab() {
		mContentView.setVisibility(View.VISIBLE);
	}

	public interface Indicator {

		void onInitIndicator(SimpleTabPlugin plugin);

		void onTabSelected(int position);

	}

	/**
	 * When the same position is selected again, only the width is reset. Otherwise mLastX animates
	 * from its last value to the new tab's on-screen left over 200 ms while the width
	 * interpolates. mLastPosition starts at 0, so a first selection of tab 0 only sets the width.
	 */
	public static class SimpleTabIndicator implements Indicator {

		private int mLastPosition;
		private float mLastX;
		private SimpleTabPlugin mTabPlugin;
		private ValueAnimator mAnimator;

		@Override
		public void onInitIndicator(SimpleTabPlugin plugin) {
			mTabPlugin = plugin;
		}

		@Override
		public void onTabSelected(int position) {
			if (position == mLastPosition) {
				setIndicatorWidth(getTabWidth(position));
			} else {
				translation(position);
				mLastPosition = position;
			}
		}

		public void setIndicatorWidth(int width) {
			View indicator = mTabPlugin.getIndicatorView();
			ViewUtils.setViewLayoutParamsWidth(indicator, width);
			indicator.requestLayout();
		}

		public void translation(int position) {
			final int lastWidth = getTabWidth(mLastPosition);
			final int endWidth = getTabWidth(position);
			View tabView = mTabPlugin.getTabView(position);
			int[] location = new int[2];
			tabView.getLocationOnScreen(location);
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			ValueAnimator va = ValueAnimator.ofFloat(mLastX, location[0]);
			mAnimator = va;
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(final ValueAnimator animation) {
					mLastX = (Float) animation.getAnimatedValue();
					ViewHelper.setX(mTabPlugin.getIndicatorView(), mLastX);
					mTabPlugin.getIndicatorView().post(new Runnable() {
						@Override
						public void run() {
							// Example: lastWidth 120, endWidth 80 and fraction 0.5 give 120 -
							// (int)(0.5 * 40) = 100.
							float rate = animation.getAnimatedFraction();
							setIndicatorWidth(lastWidth - (int) (rate * (lastWidth - endWidth)));
						}
					});
				}
			});
			va.setDuration(200).start();
		}

		public int getTabWidth(int position) {
			View tabView = mTabPlugin.getTabView(position);
			// Unspecified measure specs let a tab that has not been laid out report its natural
			// width.
			if (tabView.getMeasuredWidth() == 0) {
				// measure once so the width is known before the first layout
				tabView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
			return tabView.getMeasuredWidth();
		}
	}

	/**
	 * Width is the screen width divided by the tab count, so 1080 px with 4 tabs gives 270. That
	 * width is written to the view only when its params are missing or non-positive. The animation
	 * always receives the computed width.
	 */
	public static class SimpleIndicator implements Indicator {

		XTabIndicatorAnimation mIndicatorAnimation;

		@Override
		public void onInitIndicator(SimpleTabPlugin plugin) {
			View indicator = plugin.getIndicatorView();
			int width = XApplication.getScreenWidth() / plugin.getCount();
			if (indicator.getLayoutParams() == null
					|| indicator.getLayoutParams().width <= 0) {
				ViewUtils.setViewLayoutParamsWidth(indicator, width);
			}
			mIndicatorAnimation = new XTabIndicatorAnimation(indicator, width);
		}

		@Override
		public void onTabSelected(int position) {
			mIndicatorAnimation.onTabChanged(position);
		}
	}

	public interface LineIndicator extends Indicator {

		int getTabWidth(int position);

		int getLineWidth(int position);
	}

	/**
	 * The line is exactly as wide as its tab. Widths come from getMeasuredWidth, so they are 0
	 * until the tabs have been measured.
	 */
	public static class SimpleLineIndicator implements LineIndicator {

		private TabPlugin mTabPlugin;
		private TabLineIndicatorAnimator mTabIndicator;

		@Override
		public void onInitIndicator(SimpleTabPlugin plugin) {
			mTabPlugin = plugin;
			mTabIndicator = new TabLineIndicatorAnimator(this);
			mTabIndicator.addAnimatorView(plugin.getIndicatorView());
		}

		@Override
		public void onTabSelected(int position) {
			mTabIndicator.startAnimation(position);
		}

		@Override
		public int getTabWidth(int position) {
			return mTabPlugin.getTabView(position).getMeasuredWidth();
		}
		
		@Override
		public int getLineWidth(int position) {
			return getTabWidth(position);
		}

	}

	public Context getContext() {
		return mContentView.getContext();
	}

	/**
	 * Looked up under the container on every call. Any Indicator needs the tab layout to contain a
	 * view with this id.
	 */
	public View getIndicatorView() {
		return mContentView.findViewById(R.id.indicator);
	}

	@Override
	public void onClick(View v) {
		// indexOfChild returns -1 if v is not a tab in the layout. The listener is optional.
		int position = mTabLayout.indexOfTabView(v);
		if (mOnTabClickListener != null) {
			mOnTabClickListener.onClick(this, v, position);
		}
	}

	public interface OnTabClickListener {

		void onClick(SimpleTabPlugin tabPlugin, View view, int position);

	}

	public SimpleTabPlugin setOnTabClickListener(
			OnTabClickListener onTabClickListener) {
		mOnTabClickListener = onTabClickListener;
		return this;
	}

	private TabViewProvider mTabViewProvider;
	
	public SimpleTabPlugin setTabViewProvider(TabViewProvider tabViewProvider) {
		mTabViewProvider = tabViewProvider;
		return this;
	}

	public interface TabViewProvider {

		View onCreateTabView(SimpleTabPlugin plugin, int position);

	}

	public static class SimpleTabViewProvider implements TabViewProvider {

		/**
		 * A color state list, so the text color follows the selected state that
		 * SimpleTabLayout.onTabSelected sets.
		 */
		private int mTabTextColorResId = R.color.selector_tab_text_gallery;

		public void setTabTextColorResId(int tabTextColorResId) {
			mTabTextColorResId = tabTextColorResId;
		}

		@Override
		public View onCreateTabView(SimpleTabPlugin plugin, int position) {
			View v = SystemUtils.inflate(plugin.getContext(), R.layout.layout_tab_text);
			TextView tv = v.findViewById(R.id.tvTab);
			tv.setText(plugin.getTab(position));
			tv.setTextColor(tv.getResources().getColorStateList(mTabTextColorResId));
			return v;
		}
	}
	
	public View onCreateTabView(int position){
		// Falls back to SimpleTabViewProvider on the first tab created. A provider set afterwards
		// is used only for tabs added later.
		if(mTabViewProvider == null){
			mTabViewProvider = new SimpleTabViewProvider();
		}
		return mTabViewProvider.onCreateTabView(this, position);
	}
}
