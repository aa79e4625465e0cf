/*
 * Hosts one child activity per ViewPager page. addTab stores a title and an Intent in two lists
 * that share one index, after merging the group's own extras into the Intent. Once authorization
 * succeeds, initViewPager builds the adapter and picks the first page. Each page selection starts
 * that page's child on demand and shows only that child's title-right views. The local activity
 * manager holds the started children under ids from getActivityId. Back presses and activity
 * results go to the child on the current page.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.garbenor.core.Listener;
import com.garbenor.core.R;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.pager.BasePagerAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ViewPagerEx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class XViewPagerActivityGroup extends XActivityGroup implements ViewPager.OnPageChangeListener{

	/**
	 * Created on first use. getIntent(int) runs every listener on the stored Intent each time it
	 * is called, including when it only computes an activity id.
	 */
	private List<Listener<Intent>>	mIntentInitListeners;
	
	protected ViewPager mViewPager;
	protected XYPagerAdapter mAdapter;
	/**
	 * mIntents and mTitles always grow together in addTab, so the same index gives a page's Intent
	 * and its title.
	 */
	protected List<Intent> mIntents = new ArrayList<Intent>();
	protected List<String> mTitles = new ArrayList<String>();
	
	/**
	 * Maps an activity's hashCode to the title-right view it registered, so onPageSelected can
	 * show only the current page's view.
	 */
	private SparseArray<View> mMapActivityIdToTitleRightView;
	
	private boolean mSingleActivityMode;
	
	public XViewPagerActivityGroup(boolean singleActivityMode){
		super(singleActivityMode);
		mSingleActivityMode = singleActivityMode;
	}
	
	public XViewPagerActivityGroup() {
		this(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public final void addIntentInitListener(Listener<Intent> l){
		if(mIntentInitListeners == null){
			mIntentInitListeners = new ArrayList<Listener<Intent>>();
		}
		mIntentInitListeners.add(l);
	}

	protected final void addTab(int resId,Class<?> classObj){
		addTab(getString(resId), classObj);
	}
	
	protected final void addTab(String title,Class<?> classObj){
        addTab(title,new Intent(this,classObj));
    }
	
	protected final void addTab(int resId,Intent intent){
		addTab(getString(resId), intent);
	}
	
	protected final void addTab(String title,Intent intent){
        mTitles.add(title);

        onInitTabIntent(title, intent);
        mIntents.add(intent);
        onTabIntentAdded(title,intent);
    }
	
	public void manageTitleRightButton(View view,Activity activity){
		if(mMapActivityIdToTitleRightView == null){
			mMapActivityIdToTitleRightView = new SparseArray<View>();
		}
		// Registering again for the same activity replaces its earlier view. A view from a page
		// that is not current starts hidden.
		mMapActivityIdToTitleRightView.put(activity.hashCode(), view);
		if(getCurrentActivity() != activity){
			view.setVisibility(View.GONE);
		}
    }
	
	protected void onInitTabIntent(String title,Intent itTab){
		final Intent it = getIntent();
        if(it != null){
        	Bundle bdExtras = it.getExtras();
        	if(bdExtras != null){
        		// Copies all of the group's extras, then drops the keys the tab Intent already
        		// has, so tab values win. Example: group {a=1,b=2}, tab {b=5} gives tab {a=1,b=5}.
        		Bundle bdNew = new Bundle(bdExtras);
        		for(String key : bdExtras.keySet()){
        			if(itTab.hasExtra(key)){
        				bdNew.remove(key);
        			}
        		}
        		itTab.putExtras(bdNew);
        	}
        }
        
        // Removes the "page" extra that initViewPager reads to choose the starting tab, so it is
        // not passed to the children.
        itTab.removeExtra("page");
	}
	
	protected void onTabIntentAdded(String title,Intent itTab){
	}
	
    @Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		final Activity activity = getCurrentActivity();
		if(activity != null){
			try{
				// Any failure to find or invoke the child's handler is printed and ignored.
				Method method = SystemUtils.getMethod(activity.getClass(),"onTitleRightButtonClicked",View.class);
				if(method != null){
					method.invoke(activity,view);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public View addViewInTitleRight(View view,Activity activity){
    	// -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
    	getBaseScreen().addViewInTitleRight(view, -2, -2, 0, 0);
    	manageTitleRightButton(view,activity);
    	return view;
		
    }
    
    protected Intent getIntent(int pos){
    	Intent it = mIntents.get(pos);
		if(mIntentInitListeners != null){
			for(Listener<Intent> l : mIntentInitListeners){
				l.onListenCallback(it);
			}
		}
		return it;
    }
	
    /**
     * Returns the first match, or -1. TextUtils.equals treats two nulls as equal, so a null action
     * matches the first tab whose Intent has no action.
     */
    public int indexOfIntentByAction(String action){
    	int pos = 0;
    	for(Intent it : mIntents){
    		if(TextUtils.equals(action, it.getAction())){
    			return pos;
    		}
    		pos ++;
    	}
    	return -1;
    }
    
	public Activity getActivity(int index){
		Activity activity = null;
		// Out-of-range indexes, including the -1 from getCurrentPos before the pager exists, give
		// null instead of throwing.
		if(index >= 0 && index < mIntents.size()){
			activity = getLocalActivityManager().getActivity(getActivityId(index));
		}
		return activity;
	}
    
    public int getPageCount(){
    	return mIntents.size();
    }

	@Override
	public Activity getCurrentActivity(){
		return getActivity(getCurrentPos());
	}
	
	public int getCurrentPos(){
		return mViewPager == null ? -1 : mViewPager.getCurrentItem();
	}
	
	protected String getActivityId(int index){
		return WUtils.getActivityId(getIntent(index),false);
	}
	
	protected void initViewPager(){
		if(mViewPager == null){
			// The layout's R.id.vp must be a ViewPagerEx, because setCanScroll casts to it.
			// Swiping is turned off, so pages change only through code.
			mViewPager = (ViewPager) findViewById(R.id.vp);
			setCanScroll(false);
			mViewPager.setOnPageChangeListener(this);
		}
		// The adapter is rebuilt on every call, but the pager and its listener are set up only
		// once.
		mAdapter = new XYPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		onViewPagerInited();
		int page = getIntent().getIntExtra("page", 0);
		// A valid page above 0 reaches onPageSelected through the pager's listener. Page 0, or an
		// out-of-range value, calls onPageSelected(0) directly so the first child still gets
		// started.
		if(page > 0 && mIntents.size() > page){
			mViewPager.setCurrentItem(page, false);
		}else{
			onPageSelected(0);
		}
	}
	
	protected void onViewPagerInited(){
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		// Uses the pager's current item, not index, to choose the page.
		initCurrentPageView();
		
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		if(mMapActivityIdToTitleRightView != null){
			final Activity current = getCurrentActivity();
			if(current != null){
				final int size = mMapActivityIdToTitleRightView.size();
				final int activityHashCode = current.hashCode();
				for(int i = 0;i < size;++i){
					final int activityId = mMapActivityIdToTitleRightView.keyAt(i);
					if(activityHashCode == activityId){
						mMapActivityIdToTitleRightView.get(activityId).setVisibility(View.VISIBLE);
					}else{
						mMapActivityIdToTitleRightView.get(activityId).setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	public void initCurrentPageView(){
		final int pos = mViewPager.getCurrentItem();
		final String id = getActivityId(pos);
		// The first visit starts the child and puts its view into the page's container, unless the
		// container already has a child. If the page view does not exist yet, the adapter's
		// getView attaches the decor view later.
		if(getLocalActivityManager().getActivity(id) == null){
			View view = startChildActivity(id, getIntent(pos));
			
			ViewGroup vgPage = (ViewGroup) mAdapter.findView(pos);
			if(vgPage != null){
				if(vgPage.getChildCount() == 0){
					vgPage.addView(view);
				}
			}
		}else{
			if(mSingleActivityMode){
				// In single-activity mode, an activity that already exists is started again with
				// its Intent on every selection.
				getLocalActivityManager().startActivity(id, getIntent(pos));
			}
		}
	}
	
	protected void removeAllActivityExcludeCurrentPage(){
		int iCount = getPageCount();
		int iCurrentPos = getCurrentPos();
		for(int i = 0;i < iCount;++i){
			if(i == iCurrentPos){
				continue;
			}
			// Destroys each child except the current one, using its id, and empties its page
			// container.
			SystemUtils.destroy(this, getActivityId(i));
			removePageViews(i);
		}
	}
	
	public void replaceActivity(String title,Intent it){
		final int index = mTitles.indexOf(title);
		if(index >= 0){
			// The old child is destroyed under the id of the old Intent, so this must run before
			// mIntents.set. Only the current page is started at once; a replaced page that is not
			// current starts when it is next selected.
			SystemUtils.destroy(this, getActivityId(index));
			removePageViews(index);
			
			onInitTabIntent(title, it);
	        mIntents.set(index, it);
	        
	        initCurrentPageView();
		}
	}
	
	public void removePageViews(int index){
		ViewGroup vgPage = (ViewGroup) mAdapter.findView(index);
		if(vgPage != null){
			vgPage.removeAllViews();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mViewPager != null){//forward the result to the current child activity
			Activity activity = getActivity(mViewPager.getCurrentItem());
			if(activity != null){
				try {
					// getDeclaredMethod finds only a method declared in the child's own class, not
					// one it inherits. setAccessible is needed because onActivityResult is
					// protected.
					Method method = activity.getClass().getDeclaredMethod("onActivityResult", int.class,int.class,Intent.class);
					method.setAccessible(true);
					method.invoke(activity, requestCode,resultCode,data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	@Override
	protected void onGetAuthSuccess(int permission_id) {
		super.onGetAuthSuccess(permission_id);
		
		// The pager is built only after authorization succeeds, so until then mViewPager is null
		// and the null checks elsewhere fall back to the group.
		initViewPager();
	}
	
	protected void setCanScroll(boolean can){
		if(mViewPager != null){
			((ViewPagerEx)mViewPager).setCanScroll(can);
		}
	}
	
	/**
	 * When false, pages begin as empty frames that fill in on selection. A subclass that returns
	 * true starts every child as soon as the pager creates its page.
	 */
	public boolean isDirectLoad(){
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The child decides what back does. The group handles back itself only when there is no
		// pager or no started child.
		if(mViewPager != null){
			Activity activity = getActivity(mViewPager.getCurrentItem());
			if(activity == null){
				super.onBackPressed();
			}else{
				activity.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	protected class XYPagerAdapter extends BasePagerAdapter{
	    @Override
	    public int getCount() {
	        return mIntents.size();
	    }
		@Override
		public CharSequence getPageTitle(int position) {
	        return mTitles.get(position);
	    }
		
		@Override
		protected View getView(int pos) {
			if(isDirectLoad()){
				return startChildActivity(getActivityId(pos), getIntent(pos));
			}else{
				FrameLayout flRoot = new FrameLayout(XViewPagerActivityGroup.this);
				Activity activity = getLocalActivityManager().getActivity(getActivityId(pos));
				if(activity !=  null){
					if(activity.getWindow().getDecorView().getParent() == null){//only attach a decor view that has no parent yet
						flRoot.addView(activity.getWindow().getDecorView());
					}
				}
				return flRoot;
			}
		}
	}

}
