/*
 * Shows an activity of an ActivityGroup as the sliding menu beside the group's current screen:
 * showMenuActivity starts it in the group's LocalActivityManager (id "menu_<class>"), puts its
 * window in the menu and opens the menu; menuFinish closes the menu and ends that activity.
 * Subclasses add to the launch intent (onInitIntent) and hear when the menu has closed.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

@SuppressWarnings("deprecation")
public class SlidingMenuActivityShower implements SlidingMenu.OnClosedListener{

	protected final ActivityGroup mActivity;
	protected final SlidingActivityHelper mHelper;
	/** The group's screen the menu was opened over. */
	protected Activity mCurrentActivity;
	protected String mLastMenuActivityId;

	public SlidingMenuActivityShower(ActivityGroup activityGroup,SlidingActivityHelper helper){
		mActivity = activityGroup;
		mHelper = helper;
		helper.getSlidingMenu().setOnClosedListener(this);
	}

	protected void onInitIntent(Intent intent){
	}

	public void showMenuActivity(Class<?> clazz,Bundle bundle){
		if(clazz == null){
			return;
		}
		mCurrentActivity = mActivity.getCurrentActivity();
		Intent intent = new Intent(mActivity, clazz);
		if(bundle != null){
			intent.putExtras(bundle);
		}
		if(mActivity.getIntent() != null && mActivity.getIntent().hasExtra("fun_id")){
			intent.putExtra("fun_id", mActivity.getIntent().getStringExtra("fun_id"));
		}
		onInitIntent(intent);
		String id = "menu_" + clazz.getName();
		if(mLastMenuActivityId != null){
			mActivity.getLocalActivityManager().destroyActivity(mLastMenuActivityId, true);
		}
		Window window = mActivity.getLocalActivityManager().startActivity(id, intent);
		mLastMenuActivityId = id;
		View view = window == null ? null : window.getDecorView();
		if(view != null){
			mHelper.getSlidingMenu().setMenu(view);
		}
		mHelper.showMenu();
	}

	public void menuFinish(){
		mHelper.showContent();
	}

	@Override
	public void onClosed() {
		if(mLastMenuActivityId != null){
			mActivity.getLocalActivityManager().destroyActivity(mLastMenuActivityId, true);
			mLastMenuActivityId = null;
		}
	}
}
