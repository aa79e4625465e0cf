/*
 * Gives an ActivityGroup the behaviour of the app's BaseActivity: it wraps itself in an
 * ActivityScreen for the title bar, progress dialog and fail view, and it reports activity
 * creation, destruction and launches to ActivityLaunchManager. It can host a SlidingMenu through
 * SlidingActivityHelper, but only after a subclass calls createSlidingActivityHelper; every
 * sliding or find call is a no-op while mHelper is null. Refresh and permission ("auth") requests
 * are pushed through AndroidEventManager and end in onEventRunEnd. A failed request shows the
 * pull-to-refresh view and the fail view so the user can retry, and a successful one hides them
 * again. A successful auth reply supplies a view type that either keeps the activity open or
 * finishes it.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.R;
import com.garbenor.core.StringIdException;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.core.XUIProvider;
import com.garbenor.core.http.XHttpException;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DestroyListener;
import com.garbenor.waiqing.Destroyable;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.FindActivityParent;
import com.garbenor.waiqing.activity.fun.FindActivityParentShower;
import com.garbenor.waiqing.activity.fun.FindActivityShower;
import com.garbenor.waiqing.activity.fun.FindSlidListener;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.Auth;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class XActivityGroup extends ActivityGroup implements View.OnClickListener,Destroyable, EventManager.OnEventListener,
		FindActivityParent,PullToRefreshBase.OnRefreshListener<ListView>,FindSlidListener{
	
	public XActivityGroup(){}
	
	public XActivityGroup(boolean singleActivityMode){
		super(singleActivityMode);
	}
	
	protected boolean mIsResume;
	
	/**
	 * When set, and no sliding helper exists, the back key is forwarded to the currently shown
	 * child activity.
	 */
	protected boolean mDispatchBackPressed;
	
	private LayoutInflater.Factory mLayoutInflateFactory;
	
	protected RelativeLayout mRelativeLayoutTitle;
	protected TextView mTextViewTitle;
	protected View mViewBack,mViewTitleRight;
	
	protected ActivityScreen mScreen;
	
	protected SlidingActivityHelper mHelper;
	
	/**
	 * Holds the view type from the last accepted auth reply; checkViewType finishes the activity
	 * on 0 instead of storing it.
	 */
	private int mViewType;
	
	private PullToRefreshBase<ListView> mRefreshView;
	private List<DestroyListener> mDestoryListeners;
	/**
	 * The most recently pushed refresh and auth events are kept so onEventRunEnd can tell, by
	 * equals, which request has finished.
	 */
	private Event mRefreshEvent,mGetAuthEvent;
	
	private FindActivityParentShower mFindActivityShower;
	private FindStyle mFindStyle;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory is created before super.onCreate because onCreateView consults it for every
		// view inflated from then on.
		mLayoutInflateFactory = XUIProvider.getInstance().createLayoutInflateFactory(this);
		super.onCreate(savedInstanceState);
		ActivityLaunchManager.getInstance().onActivityCreate(this);
		
		BaseActivity.BaseAttribute attr = new BaseActivity.BaseAttribute();
		// Subclasses fill the attributes before the screen is wrapped, so their title and layout
		// choices are in place when mScreen.onCreate runs.
		onInitAttribute(attr);
		mScreen = XScreenFactory.wrap(this, attr);
		mScreen.onCreate();
		
		mRelativeLayoutTitle = mScreen.getViewTitle();
		mTextViewTitle = mScreen.getTextViewTitle();
		mViewBack		= mScreen.getButtonBack();
		
		// A placeholder behind view is installed only if createSlidingActivityHelper already ran,
		// i.e. a subclass called it before this point of onCreate.
		if(mHelper != null){
			setBehindContentView(new View(this));
		}
		
		// The refresh view starts hidden and is shown only by handleEventFail, so pulling it acts
		// as a retry after a failed load.
		mRefreshView = (PullToRefreshBase<ListView>) findViewById(R.id.prlv);
		if(mRefreshView != null){
			mRefreshView.setVisibility(View.GONE);
			mRefreshView.setOnRefreshListener(this);
			mRefreshView.setScrollingWhileRefreshingEnabled(true);
		}
	}
	
	@Override
	public void addDestroyListener(DestroyListener l) {
		// Null listeners are ignored and the list is created lazily; adding the same listener
		// twice means it is notified twice.
		if(l == null){
			return;
		}
		if(mDestoryListeners == null){
			mDestoryListeners = new ArrayList<DestroyListener>();
		}
		mDestoryListeners.add(l);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLaunchManager.getInstance().onActivityDestory(this);
		mScreen.onDestory();
		// Listeners are notified in registration order, after the platform and the screen have
		// been torn down.
		if(mDestoryListeners != null){
			for(DestroyListener l : mDestoryListeners){
				l.onDestroy(this);
			}
		}
	}
	
	public View getRefreshView(){
		return mRefreshView;
	}
	
	@Override
	public Resources getResources() {
		// Every call returns whatever XUIProvider builds around the platform resources.
		return XUIProvider.getInstance().createResources(super.getResources());
	}
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// The custom factory gets the first try; a null result falls through to normal inflation.
		if(mLayoutInflateFactory != null){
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
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any exception thrown while dispatching is swallowed, and the touch is reported as not
		// handled.
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return false;
	}
	
	public void pushRefreshEvent(int code,Object... obj){
		// The progress dialog stays up until onRefreshEventEnd dismisses it; pushing a new refresh
		// replaces mRefreshEvent, so the earlier event's end is no longer matched.
		showXProgressDialog();
		mRefreshEvent = AndroidEventManager.getInstance().pushEventEx(code, this, obj);
	}
    
	public void completeRefresh(){
		if(mRefreshView != null){
			// onRefreshComplete is posted to the view's queue so it runs on the UI thread after
			// the current work, whichever thread calls completeRefresh.
			mRefreshView.post(new Runnable() {
				
				@Override
				public void run() {
					mRefreshView.onRefreshComplete();
				}
			});
		}
	}
	
	public View startChildActivity(String id,Intent intent){
		// Child launches are reported to the launch manager just like startActivityForResult; the
		// child's decor view is returned so the caller can embed it.
		ActivityLaunchManager.getInstance().onStartActivity(intent,this);
		Window window = getLocalActivityManager().startActivity(id, intent);
		return window.getDecorView();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		// Failure feedback (toasts) runs for every event first, and only then the handling
		// specific to refresh or auth events.
		if(!event.isSuccess()){
			Exception e = event.getFailException();
			if(e != null){
				onHandleEventException(event, e);
			}
		}
		if(event.equals(mRefreshEvent)){
			onRefreshEventEnd(event);
		}else if(event.equals(mGetAuthEvent)){
			// An auth event ends like a refresh, dismissing the dialog and updating the fail view;
			// on success its Auth view type then decides whether the activity stays open.
			onRefreshEventEnd(event);
			if(event.isSuccess()){
				final Auth auth = event.findReturnParam(Auth.class);
				handleViewType(auth.getViewType());
			}
		}
	}
	
	protected void onHandleEventException(Event event,Exception e){
		// Only StringIdException and XHttpException produce feedback; any other failure is not
		// reported here.
		if(e instanceof StringIdException){
			onHandleStringIdException(event, (StringIdException)e);
		}else if(e instanceof XHttpException){
			onHandleXHttpException(event, (XHttpException)e);
		}
	}
	
	public void onHandleStringIdException(Event event,StringIdException e){
		ToastManager.getInstance().show(e.getStringId());
	}
	
	protected void onHandleXHttpException(Event event,XHttpException e){
		// The server message is toasted only while the activity is resumed and only if it is
		// non-empty.
		if(mIsResume){
			if(!TextUtils.isEmpty(e.getMessage())){
				ToastManager.getInstance().show(e.getMessage());
			}
		}
	}
	
	protected void handleViewType(int viewType){
		// The type is stored and onGetAuthSuccess is called only if checkViewType accepts it; for
		// 0 the activity has already finished.
		if(checkViewType(viewType)){
			setViewType(viewType);
			onGetAuthSuccess(viewType);
		}
	}
	
	public void onRefreshEventEnd(Event event){
		dismissXProgressDialog();
		if(event.isSuccess()){
			// After a success the retry view, when the layout has one, and the fail view are
			// hidden.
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
	
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {}
	
	protected void createSlidingActivityHelper(Bundle savedInstanceState){
		// The helper is created and then the FindStyle configures its menu; the find shower is
		// built on the same helper, and this activity receives its open and close callbacks.
		mHelper = new SlidingActivityHelper(this);
	    mHelper.onCreate(savedInstanceState);
	    
	    getFindStyle().onInitSlidingMenu(getSlidingMenu());
	    mFindActivityShower = new FindActivityParentShower(this, mHelper);
	    mFindActivityShower.setFindSlidListener(this);
	}
	
	public FindStyle getFindStyle(){
		// The FindStyle is looked up once, from the function configuration of this activity's
		// function id, and cached afterwards.
		if(mFindStyle == null){
			mFindStyle = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
					.getFindStyle();
		}
		return mFindStyle;
	}
	
	public FindActivityParentShower getFindActivityShower(){
		return mFindActivityShower;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mHelper != null){
			mHelper.onPostCreate(savedInstanceState);
		}
	}

	@Override
	public View findViewById(int id) {
		// With a sliding menu, ids not found in the content are looked up through the helper,
		// which covers views in the behind layout.
		if(mHelper != null){
			View v = super.findViewById(id);
		    return v != null ? v : mHelper.findViewById(id);
		}
		return super.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(mHelper != null){
			mHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public void setContentView(int id) {
		super.setContentView(id);
		if(mHelper != null){
			// After a layout resource is set, the window's content container is registered as the
			// sliding menu's above view.
			View content = this.getWindow().getDecorView().findViewById(android.R.id.content);
		    mHelper.registerAboveContentView(content,content.getLayoutParams());
		}
	}
	
	public void setContentView(View v) {
		if(mHelper != null){
			// With a helper, this goes through the two-argument overload with MATCH_PARENT so the
			// view gets registered with the menu; without one, it is set plainly.
			setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			super.setContentView(v);
		}
	};

	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		if(mHelper != null){
			mHelper.registerAboveContentView(v, params);
		}
	}
	
	public void setBehindContentView(int id) {
	    setBehindContentView(getLayoutInflater().inflate(id, null));
	}
	
	public void setBehindContentView(View v) {
	    setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// Without a helper, behind views are dropped.
		if(mHelper != null){
			mHelper.setBehindContentView(v, params);
		}
	}
	
	public SlidingMenu getSlidingMenu() {
		return mHelper != null ? mHelper.getSlidingMenu() : null;
	}
	
	public void toggle() {
		if(mHelper != null){
			mHelper.toggle();
		}
	}
	
	public void showContent() {
		if(mHelper != null){
			mHelper.showContent();
		}
	}
	
	public void showMenu() {
		if(mHelper != null){
			mHelper.showMenu();
		}
	}
	
	public void showSecondaryMenu() {
		if(mHelper != null){
			mHelper.showSecondaryMenu();
		}
	}
	
	public void setSlidingActionBarEnabled(boolean b) {
		if(mHelper != null){
			mHelper.setSlidingActionBarEnabled(b);
		}
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mHelper != null){
        	// The helper gets the first chance at key-up events; only a true result stops normal
        	// handling.
        	boolean b = mHelper.onKeyUp(keyCode, event);
            if(b) {
            	return b;
            }
        }
        
		return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public void finishFromChild(Activity child) {
		if(mHelper != null){
		    // With a sliding menu, a finishing child first closes an open menu; otherwise the
		    // whole group finishes.
		    if (getSlidingMenu().isMenuShowing()) {
		        getSlidingMenu().showContent();
		    } else {
		        finish();
		    }
		}else{
			super.finishFromChild(child);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			if(mHelper != null){
			    // The order is: an open menu closes first; otherwise back goes to the current
			    // child if mDispatchBackPressed is set, else to the default handling. Any
			    // exception ends by finishing the group.
			    if (getSlidingMenu().isMenuShowing()) {
			        getSlidingMenu().showContent();
			    } else {
			        super.onBackPressed();
			    }
			}else if(mDispatchBackPressed){
				Activity child = getCurrentActivity();
				if(child != null){
					child.onBackPressed();
				}else{
					super.onBackPressed();
				}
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
		// mIsResume gates error toasts and fail texts so that paused activities stay silent.
		mIsResume = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mIsResume = false;
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button and the title-right view are handled; other clicks are ignored.
		if(v == mViewBack){
			onBackPressed();
		}else if(v == mViewTitleRight){
			onTitleRightButtonClicked(v);
		}
	}
	
	protected void onTitleRightButtonClicked(View view){}
	
	public View getViewTitleRight(){
		return mViewTitleRight;
	}
	
	public View addTextButtonInTitleRight(int stringId) {
		// The text button is created once; later calls return the existing view and ignore the new
		// stringId.
		if(mViewTitleRight == null){
			mViewTitleRight = mScreen.addTextButtonInTitleRight(stringId);
			mViewTitleRight.setOnClickListener(this);
		}
		return mViewTitleRight;
	}
	
	public View addImageButtonInTitleRight(int imageId) {
		// Unlike the text variant, each call creates a new image button and replaces
		// mViewTitleRight.
		mViewTitleRight = mScreen.addImageButtonInTitleRight(imageId);
		mViewTitleRight.setOnClickListener(this);
		return mViewTitleRight;
	}
    
	public void setIsXProgressFocusable(boolean isFocus){
		mScreen.setIsXProgressFocusable(isFocus);
	}
	
	protected void hideFailView(){
		mScreen.hideFailView();
	}
	
	protected void handleEventFail(Event event){
		if(mRefreshView != null){
			// The retry view and fail view are always shown; text and toasts follow only while
			// resumed and when an exception exists. The text defaults to get_auth_fail: a
			// disconnect shows the network tip instead, another StringIdException shows its string
			// as text and toast, and an XHttpException shows its message.
			mRefreshView.setVisibility(View.VISIBLE);
		}
		mScreen.showFailView();
		if(mIsResume){
			Exception e = event.getFailException();
			if(e != null){
				mScreen.setFailText(getString(R.string.get_auth_fail));
				if(e instanceof StringIdException){
					StringIdException sie = (StringIdException)e;
					if(sie.getStringId() == R.string.toast_disconnect){
						mScreen.showNetworkErrorTip();
					}else{
						mScreen.setFailText(getString(sie.getStringId()));
						ToastManager.getInstance(this).show(sie.getStringId());
					}
				}else if(e instanceof XHttpException){
					XHttpException xhe = (XHttpException)e;
					ToastManager.getInstance(this).show(xhe.getMessage());
					mScreen.setFailText(xhe.getMessage());
				}
			}
		}
	}
	
	protected void showXProgressDialog(){
		showXProgressDialog(null);
	}
	
	protected void showXProgressDialog(String text){
		mScreen.showXProgressDialog(text);
	}
	
	public void setXProgressText(String text){
		mScreen.setXProgressText(text);
	}
	
	protected void dismissXProgressDialog(){
		mScreen.dismissXProgressDialog();
	}
	
	protected FrameLayout addCoverView(){
		return mScreen.addCoverView();
	}
	
	public void showFindActivity(){
		showFindActivity(null, null);
	}
	
	public void showFindActivity(Class<?> clazz){
		showFindActivity(clazz, null);
	}
	
	public void showFindActivity(Bundle bundle){
		showFindActivity(null, bundle);
	}
	
	public void showFindActivity(Class<?> clazz, Bundle bundle) {
		// The find calls do nothing unless createSlidingActivityHelper has run.
		if(mFindActivityShower != null){
			mFindActivityShower.showFindActivity(clazz, bundle);
		}
	}

	public void findFinish() {
		if(mFindActivityShower != null){
			mFindActivityShower.findFinish();
		}
	}

	public void addCache(Bundle bundle) {
		if(mFindActivityShower != null){
			mFindActivityShower.addCache(bundle);
		}
	}
	
	protected void checkRequestGetAuth(){
		// isGetAuth returns false here, so subclasses must override it for an auth request to be
		// sent.
		if(isGetAuth()){
			requestGetAuth();
		}
	}
	
	@Override
	public void onFindOpened(FindActivityShower shower) {
	}

	@Override
	public void onFindClosed(FindActivityShower shower) {
	}
	
	public boolean isGetAuth(){
		return false;
	}
	
	protected void requestGetAuth(){
		showXProgressDialog();
		// The auth request carries this activity's function id; its reply is handled in
		// onEventRunEnd.
		mGetAuthEvent = AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_GetAuth,
				this,getFunctionId());
	}
	
	protected void onGetAuthSuccess(int viewType){}
	
	public boolean checkViewType(int viewType){
		if(viewType == 0){//没有查看权限
			ToastManager.getInstance(XApplication.getApplication()).show(R.string.toast_no_look_auth);
			finish();
			return false;
		}
		return true;
	}
	
	protected String getFunctionId(){
		return WUtils.getFunId(this);
	}
	
	public int getViewType(){
		return mViewType;
	}
	
	public void setViewType(int viewType){
		mViewType = viewType;
		// The view type is also registered under "view_type" with ActivityValueTransfer.
		ActivityValueTransfer.addContinueTransValue(this, "view_type", viewType);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

}
