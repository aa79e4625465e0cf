/*
 * Opens a function's find (filter) activity in the sliding menu of an activity group and reports
 * the chosen conditions when the menu closes. Before the find activity starts, its intent gets the
 * current filter values from the active FindReceiver, any cached bundle and the intent listener's
 * changes. On close, the FindReceiver is handed to the find activity, if it is a
 * FindSourceInterface, and then the slide listener is told. An explicitly supplied receiver takes
 * priority over the one found from the current activity, and is dropped after it has been
 * notified.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.SlidingMenuActivityShower;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class FindActivityParentShower extends SlidingMenuActivityShower
										 implements FindActivityShower2,SlidingMenu.OnClosedListener{
	
	private FindIntentListener mListener;
	private FindReceiver mFindReceiver;
	private FindSlidListener mFindSlidListener;
	/**
	 * Accumulated across addCache calls and never cleared here, so every later find intent carries
	 * all values added so far.
	 */
	private Bundle mCache; 
	
	public FindActivityParentShower(ActivityGroup activityGroup,SlidingActivityHelper helper) {
		super(activityGroup,helper);
	}
	
	public FindActivityShower setFindIntentListener(FindIntentListener listener){
		mListener = listener;
		return this;
	}
	
	public FindActivityParentShower setFindSlidListener(FindSlidListener listener){
		mFindSlidListener = listener;
		return this;
	}
	
	@Override
	public void showFindActivity(FindReceiver receiver,Bundle bundle) {
		mFindReceiver = receiver;
		showFindActivity(bundle);
	}

	@Override
	public void showFindActivity(Bundle bundle) {
		// The find class comes from the function configuration for mActivity's function id.
		Class<?> classFind = FunctionManager.getFunctionConfiguration(
												WUtils.getFunId(mActivity)).getFindActivityClass();
		showMenuActivity(classFind,bundle);
	}
	
	public void showFindActivity(Class<?> clazz,Bundle bundle) {
		if(clazz == null){
			// A null class falls back to the same configured find class that
			// showFindActivity(Bundle) uses.
			clazz = FunctionManager.getFunctionConfiguration(
									WUtils.getFunId(mActivity)).getFindActivityClass();
		}
		showMenuActivity(clazz , bundle);
	}
	
	public void addCache(Bundle bundle){
		if(mCache == null){
			mCache = new Bundle();
		}
		if(bundle != null){
			// Later bundles overwrite earlier keys; a null bundle still creates the empty cache,
			// so the intent then carries an empty "FindDataCache".
			mCache.putAll(bundle);
		}
	}

	@Override
	protected void onInitIntent(Intent intent) {
		super.onInitIntent(intent);
		FindReceiver receiver = getCurrentActivityFindReceiver();
		if(receiver != null){
			// Keyed by filter item id, so the find activity can restore each item's current value.
			HashMap<String, DataContext> mapFilterValue = new HashMap<String, DataContext>();
			for(FilterItem item : receiver.getAllFilterItems()){
				mapFilterValue.put(item.getId(), item.getCurrentFilterData());
			}
			intent.putExtra("data", mapFilterValue);
		}
		if(mCache != null){
			intent.putExtra("FindDataCache", mCache);
		}
		if(mListener!=null){
			// Runs last, so the listener can override the "data" and "FindDataCache" extras set
			// above.
			mListener.onInitFindActivityIntent(intent);
		}
	}
	
	@Override
	public void onClosed() {
		// The conditions are pushed to the receiver before the superclass close handling and
		// before the slide listener runs.
		notifyConditionChanged();
		super.onClosed();
		if(mFindSlidListener!=null){
			mFindSlidListener.onFindClosed(this);
		}
	}
	
	public void findFinish(){
		menuFinish();
	}
	
	private void notifyConditionChanged(){
		Activity activity = mActivity.getLocalActivityManager().getActivity(mLastMenuActivityId);
		if(activity != null && activity instanceof FindSourceInterface){
			FindSourceInterface find = (FindSourceInterface)activity;
			FindReceiver receiver = getCurrentActivityFindReceiver();
			if(receiver != null){
				find.requestNotifyConditionChanged(receiver);
			}
			// The explicit receiver is cleared only when the menu activity is a
			// FindSourceInterface; otherwise it stays for the next close.
			mFindReceiver = null;
		}
	}
	
	private FindReceiver getCurrentActivityFindReceiver(){
		if(mFindReceiver != null){
			return mFindReceiver;
		}
		if(mCurrentActivity != null){
			Activity activity = mCurrentActivity;
			// Unwraps one level, so a receiver nested inside a tab group is found.
			if(activity instanceof ActivityGroup){
				activity = ((ActivityGroup)activity).getCurrentActivity();
			}
			return getFindReceiver(activity);
		}
		return null;
	}
	
	public static FindReceiver getFindReceiver(Activity mCurrentActivity){
		if(mCurrentActivity instanceof FindReceiver){
			return (FindReceiver)mCurrentActivity;
		}else if(mCurrentActivity instanceof BaseActivity){
			// A BaseActivity that is not itself a receiver may supply one as a plugin.
			return WUtils.getSinglePlugin((BaseActivity)mCurrentActivity, FindReceiver.class);
		}
		return null;
	}
	
	public FindSourceInterface getFindSource(){
		// Returns null when the last menu activity is gone or does not implement
		// FindSourceInterface.
		Activity activity = mActivity.getLocalActivityManager().getActivity(mLastMenuActivityId);
		if(activity != null && activity instanceof FindSourceInterface){
			return (FindSourceInterface)activity;
		}
		return null;
	}
}
