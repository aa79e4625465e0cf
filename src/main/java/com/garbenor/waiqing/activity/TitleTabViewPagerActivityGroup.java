/*
 * Builds a paged activity group whose top title bar is a row of tabs, one per page. Each tab
 * intent added triggers addTabWidget, so the title tabs always line up with page order. Theme
 * attributes in onCreate style the text colour, background, bottom line and indicator. The
 * indicator is hidden until initViewPager knows the page count, and it is positioned on the first
 * pre-draw once pages exist. After that, onPageSelected and onClick keep the tab selection,
 * indicator and pager position in step.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Creator;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.baseui.TitleTabWidgetView;
import com.garbenor.waiqing.ui.a.tab.TabIndicatorAnimator;
import com.garbenor.waiqing.ui.a.tab.TabLineIndicatorAnimator2;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;
import com.garbenor.waiqing.view.drawable.DrawableWrapper;

import java.util.HashMap;

/**
 * 特殊实现的TabActivityGroup，顶部使用TitleTabWidgetView实现，同时提供界面切换方法
 */
public class TitleTabViewPagerActivityGroup extends XViewPagerActivityGroup implements ViewTreeObserver.OnPreDrawListener{
	
	/**
	 * Keyed by tab title as passed to addTabWidget, so two tabs with the same title leave only the
	 * later TextView here.
	 */
	private HashMap<String, TextView> mMapIdToTitleTextView = new HashMap<String, TextView>();
	
	private ColorStateList mTabTextColor;
	
	protected FrameLayout mTabTitle;
	protected LinearLayout mTabWidget;
	protected ImageView mImageViewIndicator;
	protected View mViewBottomLine;
	
	/**
	 * Fallback indicator resource that onPageSelected restores for tabs that have no entry in
	 * mMapTabIdToIndicatorResId.
	 */
	private int mTabIndicatorDefaultResId;
	private HashMap<String, Integer> mMapTabIdToIndicatorResId;
	
	private TabIndicatorAnimator mTabIndicatorAnimator;
	/**
	 * Set once, on the first pre-draw that sees at least one page, so the indicator's initial
	 * placement runs only once.
	 */
	private boolean mTabIndicatorInited;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout flTab = (FrameLayout)findViewById(R.id.tab);
		// The back view is measured with no constraints to read its natural width, and both sides
		// of the tab background are padded by that width so the tabs stay centred; a 48px back
		// view gives 48px of padding left and right.
		if(isAddBackView()){
			View backView = WUtils.addBackView(getBaseScreen(), flTab);
			backView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			View view = findViewById(R.id.viewTabBg);
			if(view != null){
				view.setPadding(backView.getMeasuredWidth(), 0, backView.getMeasuredWidth(), 0);
			}
		}
		mTabTitle = flTab;
		
		// Views meant for the title's right side go into the tab title frame, right and vertically
		// centred, using the image-button margins.
		getBaseScreen().setViewTitleRightParentProvider(new Creator<Void, View>() {
			
			@Override
			public Void createObject(View v) {
				BaseScreen baseScreen = getBaseScreen();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				params.rightMargin = baseScreen.getTitleRightImageButtonRightMargin();
				params.topMargin = baseScreen.getTitleRightImageButtonTopMargin();
				mTabTitle.addView(v,params);
				return null;
			}
		});
		
		mTabWidget = (LinearLayout)findViewById(R.id.viewTab);
		// Registered here because the indicator can only be placed after the tabs have been laid
		// out.
		mTabWidget.getViewTreeObserver().addOnPreDrawListener(this);
		
		TypedArray a = getTheme().obtainStyledAttributes(null, R.styleable.TitleTab, 0 , 0);
		ColorStateList textColor = a.getColorStateList(R.styleable.TitleTab_xTabTextColor);
		if(textColor == null){
			textColor = getResources().getColorStateList(R.color.title_tab_selector);
		}
		// A positive shadow height pads the bottom of the indicator container so the indicator
		// sits above the shadow; the default of 0 adds no padding.
		int shadowHeight = a.getDimensionPixelSize(R.styleable.TitleTab_xTabBgShadow, getDefaultShadowHeight());
		if(shadowHeight > 0){
			findViewById(R.id.viewIndicator).setPadding(0, 0, 0, shadowHeight);
		}
		mTabTextColor = textColor;
		Drawable dw = a.getDrawable(R.styleable.TitleTab_xTabBg);
		if(dw == null){
			dw = getResources().getDrawable(R.drawable.nav_bg_red);
		}else{
			// Only a custom background gets the bottom-line overlay. The wrapper draws the line
			// across the bottom edge at its intrinsic height, so for bounds 0..100 and a 2px line
			// it covers 98..100.
			int bottomLineResId = a.getResourceId(R.styleable.TitleTab_xTabBottomLineBg, 0);
			if(bottomLineResId != 0){
				final Drawable colorBottom = getResources().getDrawable(bottomLineResId);
				dw = new DrawableWrapper(dw){
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						colorBottom.draw(canvas);
					}
					@Override
					protected void onBoundsChange(Rect bounds) {
						super.onBoundsChange(bounds);
						colorBottom.setBounds(bounds.left, 
								bounds.bottom - colorBottom.getIntrinsicHeight(), bounds.right, bounds.bottom);
					}
					
				};
			}
		}
		onSetTitleBackground(dw);
		mImageViewIndicator = (ImageView)findViewById(R.id.ivIndicator);
		int indicatorBgResid = a.getResourceId(R.styleable.TitleTab_xTabIndicatorBg, R.drawable.gen_subnav_s);
		mTabIndicatorDefaultResId = indicatorBgResid;
		mImageViewIndicator.setImageResource(indicatorBgResid);
		// Stays hidden until initViewPager shows it, and only when there is more than one page.
		mImageViewIndicator.setVisibility(View.GONE);
		
		int bottomLineResId = a.getResourceId(R.styleable.TitleTab_xTabBottomLineBg, 0);
		mViewBottomLine = findViewById(R.id.viewBottomLine);
		if(mViewBottomLine != null){
			if(bottomLineResId == 0){
				mViewBottomLine.setVisibility(View.GONE);
			}else{
				mViewBottomLine.setVisibility(View.VISIBLE);
				mViewBottomLine.setBackgroundResource(bottomLineResId);
			}
		}
		
		// Recycled only after the last attribute read above.
		a.recycle();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baBase) {
		super.onInitAttribute(baBase);
		baBase.mActivityLayoutId = R.layout.activity_viewpager_no_title;
	}

	public void setTabIndicatorAnimator(TabIndicatorAnimator tabIndicatorAnimator){
		mTabIndicatorAnimator = tabIndicatorAnimator;
	}
	
	public void setTabIndicatorResId(String tabId,int resId){
		// Created on first use; while it is null, onPageSelected never changes the indicator
		// image.
		if(mMapTabIdToIndicatorResId == null){
			mMapTabIdToIndicatorResId = new HashMap<String, Integer>();
		}
		mMapTabIdToIndicatorResId.put(tabId, resId);
	}
	
	public void setUseDefaultLayout(){
		if(mTabWidget instanceof TitleTabWidgetView){
			((TitleTabWidgetView)mTabWidget).setUseDefaultLayout(true);
		}
	}
	
	/**
	 * Gives the tab row and the indicator the same fixed width and removes the back-view padding
	 * that onCreate added.
	 */
	public void setTitleTabWidth(int width){
		WUtils.setViewLayoutParamsWidth(mTabWidget, width);
		WUtils.setViewLayoutParamsWidth(findViewById(R.id.viewIndicator), width);
		View view = findViewById(R.id.viewTabBg);
		if(view != null){
			view.setPadding(0, 0, 0, 0);
		}
	}
	
	protected void onSetTitleBackground(Drawable dw){
		View view = findViewById(R.id.viewTabBg);
		if(view != null){
			WUtils.setViewBackground(view, dw);
		}
	}
	
	@Override
	protected void initViewPager() {
		int pageCount = getPageCount();
		// With more than one page the indicator shows. With 0 or 1 page the indicator and bottom
		// line are hidden, and a single page also gets a 20sp title and the optional single-tab
		// colour.
		if(pageCount > 1){
			mImageViewIndicator.setVisibility(View.VISIBLE);
		}else{
			mImageViewIndicator.setVisibility(View.GONE);
			mViewBottomLine.setVisibility(View.GONE);
			if(pageCount == 1){
				for(TextView tv : mMapIdToTitleTextView.values()){
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
					int resId = getSingleTabTextColorResId();
					if(resId != 0){
						tv.setTextColor(getResources().getColor(resId));
					}
				}
			}
		}
		// The base setup runs after the visibility choices, and only then is the pager told to
		// stop using disallow-intercept touch handling.
		super.initViewPager();
		((ViewPagerEx)mViewPager).setUseDisallowInterceptTouch(false);
	}
	
	@Override
	protected void onTabIntentAdded(String tabString, Intent tabIntent) {
		super.onTabIntentAdded(tabString, tabIntent);
		// A title tab is added for every tab intent, so tab index equals page index.
		addTabWidget(tabString);
	}

	@Override
	public boolean onPreDraw() {
		// Returns true every time so drawing is never cancelled. The one-time setup waits until
		// the pager exists and has pages. A default line animator is made only for more than one
		// page.
		if(!mTabIndicatorInited && mViewPager != null){
			int pageCount = getPageCount();
			if(pageCount > 0){
				mTabIndicatorInited = true;
				if(mTabIndicatorAnimator == null && pageCount > 1){
					mTabIndicatorAnimator = new TabLineIndicatorAnimator2(mTabWidget, mImageViewIndicator, 
							new TabLineIndicatorAnimator2.SimpleLineProvider(mTabWidget));
				}
				if(mTabIndicatorAnimator != null && pageCount > 1){
					mTabIndicatorAnimator.startAnimation(getCurrentPos());
				}
			}
		}
		return true;
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}

	@Override
	protected void onInitTabIntent(String tabString, Intent intent) {
		super.onInitTabIntent(tabString, intent);
		// Child pages are told not to show their own title, and they get the plugin for the
		// title-right parent.
		intent.putExtra("hastitle", false);
		SystemUtils.addPluginClassName(intent, TitleRightViewParentProviderPlugin.class);
	}

	public void hideTitleTab(){
		mTabTitle.setVisibility(View.GONE);
	}
	
	public void showTitleTab(){
		mTabTitle.setVisibility(View.VISIBLE);
	}
	
	@Override
	public View addViewInTitleRight(View view, Activity act) {
		// Same placement as the provider in onCreate, but with the text-button margins.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		params.rightMargin = getBaseScreen().getTitleRightTextButtonRightMargin();
		params.topMargin = getBaseScreen().getTitleRightTextButtonTopMargin();
		mTabTitle.addView(view,params);
		manageTitleRightButton(view, act);
		return view;
	}
	
	public void addTabWidget(String tab){
		View tabWidget = SystemUtils.inflate(this, R.layout.viewpager_title_tab);
		TextView textView = tabWidget.findViewById(R.id.tv);
		textView.setText(tab);
		textView.setTextColor(mTabTextColor);
		tabWidget.setOnClickListener(this);
		// Zero width with weight 1 splits the row evenly; for example, 3 tabs in 300px get 100px
		// each.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		mTabWidget.addView(tabWidget,params);
		mMapIdToTitleTextView.put(tab, textView);
	}
	
	public Activity getActivity(String id){
		return getActivity(indexOfPositionById(id));
	}
	
	public int indexOfPositionById(String id){
		// Returns -1 when no tab has this title.
		return mTitles.indexOf(id);
	}
	
	public View getTitleTabView(int pos){
		return mTabWidget.getChildAt(pos);
	}
	
	public TextView getTitleTextViewByIndex(int index){
		View titleTabView = getTitleTabView(index);
		// Returns null when no tab exists at that index.
		return titleTabView != null ? (TextView)titleTabView.findViewById(R.id.tv) : null;
	}
	
	public TextView getTitleTextView(int id){
		// Resolves the string resource and looks it up by title text, so it only matches tabs
		// added with that exact text.
		return getTitleTextView(getString(id));
	}
	
	public TextView getTitleTextView(String title){
		return mMapIdToTitleTextView.get(title);
	}
	
	public String getCurrentTabId(){
		return WUtils.getItem(getCurrentPos(), mTitles);
	}
	
	@Override
	public void onPageSelected(int position) {
		// Animates only after onPreDraw has done the initial placement.
		if(mTabIndicatorAnimator != null && mTabIndicatorInited){
			mTabIndicatorAnimator.startAnimation(position);
		}
		super.onPageSelected(position);
		WUtils.changeChildSelected(mTabWidget, position);
		// Each tab can use its own indicator image, and any tab without an entry falls back
		// to the default.
		if(mMapTabIdToIndicatorResId != null){
			Integer resId = mMapTabIdToIndicatorResId.get(getCurrentTabId());
			if(resId == null){
				mImageViewIndicator.setImageResource(mTabIndicatorDefaultResId);
			}else{
				mImageViewIndicator.setImageResource(resId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(mViewPager != null){
			// Views that are not tab children give -1 and are ignored; clicking the tab that is
			// already current does nothing.
			int pos = mTabWidget.indexOfChild(v);
			if(pos >= 0 && mViewPager.getCurrentItem() != pos){
				mViewPager.setCurrentItem(pos);
			}
		}
	}
	
	/**
	 * Hook for subclasses; the value 0 means no shadow padding.
	 */
	protected int getDefaultShadowHeight(){
		return 0;
	}
	
	/**
	 * Hook for subclasses; the value 0 keeps the theme text colour when there is only one tab.
	 */
	public int getSingleTabTextColorResId(){
		return 0;
	};
	
	public boolean isAddBackView(){
		return true;
	}
}
