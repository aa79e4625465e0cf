/*
 * Stand-in for SlidingMenu's SlidingActivityHelper (library not served): keeps the SlidingMenu
 * of an activity, takes the activity's content view (above) and menu view (behind), and puts
 * the menu layout into the window after onPostCreate.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	private boolean mBroadcasting;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	public void onPostCreate(Bundle savedInstanceState) {
		if (mViewBehind == null || mViewAbove == null) {
			throw new IllegalStateException("Both setBehindContentView must be called in onCreate in addition to setContentView.");
		}
		mSlidingMenu.setContent(mViewAbove);
		mSlidingMenu.setMenu(mViewBehind);
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		if (mSlidingMenu.getParent() == null) {
			content.removeAllViews();
			content.addView(mSlidingMenu);
		}
		if (savedInstanceState != null && savedInstanceState.getBoolean("SlidingActivityHelper.open")) {
			mSlidingMenu.showMenu(false);
		}
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("SlidingActivityHelper.open", mSlidingMenu.isMenuShowing());
	}

	public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
		if (!mBroadcasting) {
			mViewAbove = v;
		}
	}

	public void setContentView(View v) {
		mBroadcasting = true;
		mActivity.setContentView(v);
		mBroadcasting = false;
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mViewBehind = view;
		mSlidingMenu.setMenu(mViewBehind);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	/** Back closes an open menu. */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
