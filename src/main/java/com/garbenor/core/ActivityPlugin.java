/*
 * A piece of screen behaviour attached to a BaseActivity with registerPlugin. The activity hands
 * on its lifecycle calls; mActivity is the activity after onAttachActivity.
 */
package com.garbenor.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public abstract class ActivityPlugin<T extends android.app.Activity> implements ActivityBasePlugin {

	protected T mActivity;

	@SuppressWarnings("unchecked")
	void attach(BaseActivity activity) {
		mActivity = (T) activity;
		onAttachActivity(mActivity);
	}

	protected void onAttachActivity(T activity) {
	}

	protected void onPostCreate(Bundle savedInstanceState) {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onDestroy() {
	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	protected void onRestoreInstanceState(Bundle state) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Answer true to take the back press. */
	public boolean onBackPressed() {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	/** Told the id it was tagged with (BaseActivity.setIdTag). */
	public void pluginRegistered(String id) {
	}

	public T getActivity() {
		return mActivity;
	}

	public void post(Runnable r) {
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).post(r);
		} else if (mActivity != null) {
			mActivity.getWindow().getDecorView().post(r);
		}
	}
}
