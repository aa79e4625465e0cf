/*
 * Base activity group that hosts child activities and shares one screen wrapper for the title bar,
 * progress dialog and fail view. onCreate builds the wrapper from attributes a subclass fills in
 * through onInitAttribute, then wires the optional pull-to-refresh list. An event pushed through
 * pushRefreshEvent comes back in onEventRunEnd, which hands failures to the exception handlers and
 * then ends the progress and fail-view state. Back presses, activity results and permission
 * results are passed on to the current child activity, and mIsResume limits toasts to times when
 * the group is resumed.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.http.XHttpException;

import java.lang.reflect.Method;

public class XActivityGroup extends ActivityGroup implements 
	View.OnClickListener,EventManager.OnEventListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mViewBack,mViewTitleRight;
	
	protected ActivityScreen mScreen;
	private Event mRefreshEvent;
	private Event mGetAuthEvent;
	
	protected boolean mDispatchBackPressed;
	protected boolean mIsResume;

	private PullToRefreshBase<ListView> mRefreshView;
	
	private int mViewType;
	
	private LayoutInflater.Factory mLayoutInflateFactory;
	
	public XActivityGroup() {
		super();
	}

	public XActivityGroup(boolean singleTaskInstance) {
		super(singleTaskInstance);
	}
	
	/**
	 * The inflate factory is set before super.onCreate so that onCreateView already finds it for
	 * any inflation started from there. Most helpers use mScreen without a null check, so they
	 * need onCreate to have run first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mLayoutInflateFactory = XUIProvider.getInstance().createLayoutInflateFactory(this);

		super.onCreate(savedInstanceState);
		ActivityLaunchManager.getInstance().onActivityCreate(this);
		
		BaseActivity.BaseAttribute attribute = new BaseActivity.BaseAttribute();
		onInitAttribute(attribute);
		mScreen = XScreenFactory.wrap(this, attribute);
		mScreen.onCreate();
		
		mRelativeLayoutTitle = mScreen.getViewTitle();
		mTextViewTitle = mScreen.getTextViewTitle();
		mViewBack = mScreen.getButtonBack();
		
		// The refresh list is optional and starts hidden; in this class only handleEventFail makes
		// it visible again.
		mRefreshView = (PullToRefreshBase<ListView>) findViewById(com.garbenor.library.R.id.prlv);
		if(mRefreshView != null){
			mRefreshView.setVisibility(View.GONE);
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLaunchManager.getInstance().onActivityDestory(this);
		mScreen.onDestory();
	}

	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute){
		
	}
	
	public View getRefreshView(){
		return mRefreshView;
	}

	@Override
	public Resources getResources() {
		Resources r = super.getResources();
		return XUIProvider.getInstance().createResources(r);
	}

	/**
	 * The factory gets the first try at each tag, and a null result falls back to normal
	 * inflation.
	 */
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (mLayoutInflateFactory != null) {
			View view = mLayoutInflateFactory.onCreateView(name, context, attrs);
			if(view != null){
				return view;
			}
		}
		
		return super.onCreateView(name, context, attrs);
	}
	
	public BaseScreen getBaseScreen(){
		return mScreen;
	}
	
	/**
	 * An exception thrown while dispatching a touch is caught, and the event is then reported as
	 * not consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Shows the progress dialog and keeps the pushed event so that onEventRunEnd can recognise it;
	 * a later call replaces the kept event.
	 */
	public void pushRefreshEvent(int eventCode,Object...objs){
		showXProgressDialog();
		mRefreshEvent = AndroidEventManager.getInstance().pushEventEx(eventCode, this, objs);
	}
	
	/**
	 * Posting runs onRefreshComplete on the UI thread even when completeRefresh is called from
	 * another thread.
	 */
	public void completeRefresh(){
		if(mRefreshView != null){
			mRefreshView.post(new Runnable() {
				
				@Override
				public void run() {
					mRefreshView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Records the launch with ActivityLaunchManager, then starts the child under id and returns
	 * its decor view for the caller to place.
	 */
	public View startChildActivity(String id, Intent intent) {
		ActivityLaunchManager.getInstance().onStartActivity(intent, this);
		return getLocalActivityManager().startActivity(id, intent).getDecorView();
	}
	
	/**
	 * Failure exceptions are handled first, for every event, and only then is a tracked event's
	 * end handled. A failed refresh therefore goes through both the exception handlers and
	 * handleEventFail.
	 */
	@Override
	public void onEventRunEnd(Event event) { 
		if(!event.isSuccess()){
			Exception exception = event.getFailException();
			if(exception != null){
				onHandleEventException(event,exception);
			}
		}
		if(event.equals(mRefreshEvent))
			onRefreshEventEnd(event);
		else if(event.equals(mGetAuthEvent))
			onRefreshEventEnd(event);
	}
	
	/**
	 * Only StringIdException and XHttpException are acted on; other exception types are ignored
	 * here.
	 */
	protected void onHandleEventException(Event event,Exception exception){
		if(exception instanceof StringIdException){
			onHandleStringIdException(event,(StringIdException)exception);
		}else if(exception instanceof XHttpException){
			onHandleXHttpException(event,(XHttpException)exception);
		}
	}
	
	public void onHandleStringIdException(Event event,StringIdException exception){
		ToastManager.getInstance().show(exception.getStringId());
	}
	
	protected void onHandleXHttpException(Event event,XHttpException exception){
		if(mIsResume && !TextUtils.isEmpty(exception.getMessage())){
			ToastManager.getInstance().show(exception.getMessage());
		}
	}
	
	public void onRefreshEventEnd(Event event){
		dismissXProgressDialog();
		if(event.isSuccess()){
			if(mRefreshView != null){
				mRefreshView.setVisibility(View.GONE);
			}
			hideFailView();
		}else{
			handleEventFail(event);
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ActivityLaunchManager.getInstance().onStartActivity(intent, this);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	public View findViewById(int id) {
		return super.findViewById(id);
	}
	
	/**
	 * With mDispatchBackPressed set, back goes to the current child first and reaches the group
	 * only when there is no child. Any exception during back handling finishes the group.
	 */
	@Override
	public void onBackPressed() {
		try {
			if(mDispatchBackPressed){
				Activity act = getCurrentActivity();
				if(act != null)
					act.onBackPressed();
				else
					super.onBackPressed();
			}else{
				super.onBackPressed();
			}
		} catch (Exception e) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
	}

	@Override
	public void onClick(View v) {
		// mViewTitleRight stays null until a title-right button is added, so
		// onTitleRightButtonClicked can be reached only after one of the add methods has run.
		if(v == mViewBack)
			onBackPressed();
		else if(v == mViewTitleRight)
			onTitleRightButtonClicked(v);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	protected void onTitleRightButtonClicked(View v){
		
	}
	
	public View getViewTitleRight(){
		return mViewTitleRight;
	}
	
	/**
	 * Only the first call creates a text button; later calls return that view and ignore stringid.
	 * The image variant adds a new button on every call and replaces the tracked one.
	 */
	public View addTextButtonInTitleRight(int stringid){
		if(mViewTitleRight == null){
			mViewTitleRight = mScreen.addTextButtonInTitleRight(stringid);
			mViewTitleRight.setOnClickListener(this);
		}
		return mViewTitleRight;
	}
	
	public View addImageButtonInTitleRight(int resId){
		View v = mScreen.addImageButtonInTitleRight(resId);
		v.setOnClickListener(this);
		mViewTitleRight = v;
		return v;
	}
	
	public void setIsXProgressFocusable(boolean focusable){
		mScreen.setIsXProgressFocusable(focusable);
	}

	protected void hideFailView(){
		mScreen.hideFailView();
	}
	
	/**
	 * The refresh list and fail view are shown even while paused, but fail text and toasts are set
	 * only while resumed. The disconnect string id shows the network tip in place of fail text.
	 */
	protected void handleEventFail(Event e){
		if(mRefreshView != null){
			mRefreshView.setVisibility(View.VISIBLE);
		}
		mScreen.showFailView();
		if(mIsResume){
			Exception exception = e.getFailException();
			if(exception != null){
				if(exception instanceof StringIdException){
					StringIdException se = (StringIdException)exception;
					if(se.getStringId() == com.garbenor.library.R.string.toast_disconnect){
						mScreen.showNetworkErrorTip();
					}else{
						mScreen.setFailText(getString(se.getStringId()));
						ToastManager.getInstance(this).show(se.getStringId());
					}
				}else if(exception instanceof XHttpException){
					XHttpException se = (XHttpException)exception;
					ToastManager.getInstance(this).show(se.getMessage());
					mScreen.setFailText(se.getMessage());
				}
			}
		}
	}
	
	protected void showXProgressDialog(){
		showXProgressDialog(null);
	}
	
	protected void showXProgressDialog(String msg){
		mScreen.showXProgressDialog(msg);
	}
	
	public void setXProgressText(String msg){
		mScreen.setXProgressText(msg);
	}
	
	protected void dismissXProgressDialog(){
		mScreen.dismissXProgressDialog();
	}
	
	protected FrameLayout addCoverView(){
		return mScreen.addCoverView();
	}

	protected void checkRequestGetAuth(){
		if(isGetAuth()){
			requestGetAuth();
		}
	}
	
	public boolean isGetAuth(){
		return false;
	}
	
	protected void requestGetAuth(){
		showXProgressDialog();
	}
	
	protected void onGetAuthSuccess(int authType){}
	
	public int getViewType() {
		return mViewType;
	}

	/**
	 * Besides storing the type, registers it with ActivityValueTransfer under the key view_type.
	 */
	public void setViewType(int type){
		mViewType = type;
		ActivityValueTransfer.addContinueTransValue(this, "view_type", type);
	}
	
	/**
	 * onActivityResult is protected on Activity, so the child's version is reached by reflection,
	 * and setAccessible allows the call. getDeclaredMethod searches only the child's own class.
	 * Failures are printed and otherwise ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity act = getCurrentActivity();
		if(act != null){
			try {
				Method m = act.getClass().getDeclaredMethod("onActivityResult",int.class,int.class,Intent.class);
				m.setAccessible(true);
				m.invoke(act, requestCode,resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * getMethod finds public methods, inherited ones included; onRequestPermissionsResult is
	 * public on Activity, so the child's version is found this way.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Activity act = getCurrentActivity();
		if(act != null){
			try {
				Method m = act.getClass().getMethod("onRequestPermissionsResult",int.class,String[].class,int[].class);
				m.setAccessible(true);
				m.invoke(act, requestCode,permissions,grantResults);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
}
