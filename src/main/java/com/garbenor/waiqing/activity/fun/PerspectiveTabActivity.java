/*
 * Hosts one child list activity inside the viewContent container of an activity group, under this
 * group's own title bar, with an optional tab strip at the bottom. After creation, onInitTab sets
 * the title and records the child class from the function's configuration. The child is started at
 * once if none is shown yet, and onGetAuthSuccess replaces it with a new one (which takes the view
 * type along) after the auth request succeeds.
 * isAuthGeted treats any first child that is not the tab strip as proof that the child is shown,
 * and the title's right button depends on that test. setChildTab always inserts the child at index
 * 0, so a tab strip added later stays last.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.ui.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

public class PerspectiveTabActivity extends XActivityGroup 
	implements EventManager.OnEventListener,OnChildViewClickListener{
	
	public PerspectiveTabActivity(){}
	public PerspectiveTabActivity(boolean allowDirectFinish){
		super(allowDirectFinish);
	}
	
	/**
	 * Id under which setChildTab registers the child with the local activity manager;
	 * getCurrentActivity looks the child up by it, so it always names the most recently started
	 * child.
	 */
	protected String mTabActivityId;
	
	protected HListView mTabListView;
	protected TabButtonAdapter mTabAdapter;
	
	protected Class<?> mTabClass;
	/**
	 * Holds the child activity's window at index 0 and, if addTabButtonView ran, the tab strip
	 * after it.
	 */
	private ViewGroup mViewContent;
	
	/**
	 * Filled lazily by getFindClass, or set directly with setFindClass, which then takes
	 * precedence.
	 */
	private Class<?> mFindClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mViewContent = (ViewGroup) findViewById(R.id.viewContent);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after onCreate has found mViewContent, so the tab setup below can add views to it.
		onInitTab(WQApplication.isLeader());
		checkRequestGetAuth();
	}
	
	@Override
	protected final void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		
		attribute.mHasTitle = true;
		attribute.mActivityLayoutId = R.layout.activity_perspectivetab;
	}
	
	public void hideTitle(){
		mRelativeLayoutTitle.setVisibility(View.GONE);
		WUtils.setViewMarginTop(mViewContent, 0);
		WUtils.setViewMarginTop(getRefreshView(), 0);
	}
	
	/**
	 * The "title" extra wins; if it is empty and function info exists, FunUtils supplies the name.
	 * Without function info and without a title extra, the title is left as it was. Only when
	 * function info exists is the child class looked up and the tab set up.
	 */
	protected void onInitTab(boolean bIsLeader){
		FunctionInfo funInfo = WQApplication.getFunctionInfo(getFunctionId());
		
		String title = getIntent().getStringExtra("title");
		if(funInfo != null){
			if(TextUtils.isEmpty(title)){
				title =  FunUtils.getFunName(this);
				mTextViewTitle.setText(title);
			}else{
				mTextViewTitle.setText(title);
			}
			
			Class<?> tabClass = getSubActivityClass();
			if(tabClass != null){
				initTab(tabClass, bIsLeader);	
			}
		}else{
			if(!TextUtils.isEmpty(title)){
				mTextViewTitle.setText(title);
			}
		}
	}
	
	public void setFindClass(Class<?> findClass){
		mFindClass = findClass;
	}
	
	/**
	 * Fallback order: a class passed to setFindClass, then the function configuration, then the
	 * application config; the first non-null result is cached.
	 */
	public Class<?> getFindClass(){
		if(mFindClass == null){
			FunctionInfo funInfo = WQApplication.getFunctionInfo(getFunctionId());
			if(funInfo != null){
				mFindClass = funInfo.getFunctionConfiguration().getFindActivityClass();
			}
			if(mFindClass == null){
				mFindClass = WQApplication.getApplicationConfig().getFindActivityClass();
			}
		}
		return mFindClass;
	}
	
	/** A function's list asks for the user's rights on it (whose records he may see) first. */
	@Override
	public boolean isGetAuth(){
		return mTabClass != null;
	}
	
	public Class<?> getSubActivityClass(){
		return WQApplication.getFunctionInfo(getFunctionId()).getFunctionConfiguration().getListActivityClass();
	}
	
	/**
	 * Starts the child only when isAuthGeted is false, meaning the container is empty or begins
	 * with the tab strip.
	 */
	protected void initTab(Class<?> tabClass,boolean bIsLeader){
		mTabClass = tabClass;
		
		if (!isAuthGeted()) {
			startSubClass();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// When auth is requested, the find screen opens only once the child is shown; otherwise it
		// always opens.
		if(isGetAuth()){
			if(isAuthGeted()){
				onShowFindActivity();
			}
		}else{
			onShowFindActivity();
		}
	}
	
	protected void onShowFindActivity(){

	}
	
	@Override
	public Activity getCurrentActivity() {
		return getLocalActivityManager().getActivity(mTabActivityId);
	}

	protected void initUI(){
		
	}
	
	/**
	 * True exactly when a first child exists and is not the HListView tab strip, which is the
	 * state setChildTab leaves behind.
	 */
	protected boolean isAuthGeted(){
		View view = mViewContent.getChildAt(0);
		if(view == null){
			return false;
		}
		if(view instanceof HListView){
			return false;
		}
		return true;
	}
	
	protected void addTabButtonView(){//强制生成在界面底端
		// Height comes from tab_btn_bg_height. The strip is appended after the child so the child
		// keeps index 0, and the adapter starts with a back item and sends its clicks to
		// onChildViewClicked.
		int height = getResources().
				getDimensionPixelSize(R.dimen.tab_btn_bg_height);
		
		mTabListView = (HListView) SystemUtils.inflate(this, R.layout.tabbutton_listview);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mViewContent.addView(mTabListView, lp);
		
		mTabAdapter = new TabButtonAdapter(this, mTabListView);
		mTabAdapter.addBackItem();
		
		mTabAdapter.setOnChildViewClickListener(this);
		mTabListView.setAdapter(mTabAdapter);
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object obj, int clickId, View view) {
		// Only TabButtonInfo objects reach onTabButtonClicked; other clicks are ignored.
		if (obj != null && obj instanceof TabButtonAdapter.TabButtonInfo) {
			onTabButtonClicked((TabButtonAdapter.TabButtonInfo)obj);
		}
	}
	
	// 这个Adapter加入的才算是Tab按钮
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo info) {
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tvFail view acts as a retry and reissues the auth check.
		if (id == R.id.tvFail) {
			checkRequestGetAuth();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh indicator is closed right away instead of waiting for the auth result.
		checkRequestGetAuth();
		completeRefresh();
	}
	
	@Override
	protected void onGetAuthSuccess(int requestId) {
		super.onGetAuthSuccess(requestId);
		
		clearActivitys();
		startSubClass();
	}
	
	protected void startSubClass(){
		// Needs mTabClass, which initTab sets.
		Intent intent = new Intent(this, mTabClass);
		setChildTab(intent);
		initUI();
	}
	
	protected void setChildTab(Intent intent){
		// The child gets this activity's extras; addPublicExtras then overwrites "hastitle" and
		// "fun_id".
		intent.putExtras(getIntent());
		addPublicExtras(intent);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the child above the view with id hlv, the tab strip.
		params.addRule(RelativeLayout.ABOVE, R.id.hlv);
		
		mTabActivityId = WUtils.getActivityId(intent);
		mViewContent.addView(startChildActivity(mTabActivityId, intent), 0, params);
	}
	
	/**
	 * If the last child is the tab strip, only the views before it are removed. For example, with
	 * [child, strip] removeViews(0, 1) drops just the child. Otherwise every view is removed, and
	 * then all local activities are destroyed.
	 */
	protected void clearActivitys(){
		int childCount = mViewContent.getChildCount();
		if(childCount > 0){
			if(mViewContent.getChildAt(childCount - 1) instanceof HListView){
				mViewContent.removeViews(0, childCount - 1);
			}else{
				mViewContent.removeAllViews();
			}
		}
		getLocalActivityManager().removeAllActivities();
	}
	
	protected void addPublicExtras(Intent intent){
		// "fun_id" passes this group's function id on to the child.
		intent.putExtra("hastitle", false);
		intent.putExtra("fun_id", getFunctionId());
	}
}
