/*
 * Focus indicator. showStart disables the bound views, shows the focusing drawable and plays a 700
 * ms scale from 1.3x to 1x. showEnd records the focus result. showFocus acts only after both the
 * animation end and showEnd have happened, in either order; it then shows the success or failure
 * drawable, re-enables the bound views and posts clean to clear the view 300 ms later.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.garbenor.camera.CameraUtil;
import com.garbenor.camera.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 对焦框
 * 
 */
@SuppressWarnings("deprecation")
public class FastFocusRectangle extends View {

	private boolean mFocusEnd;
	private boolean mshowEnd;
	private boolean mFocusSuccess;

	/**
	 * These views stay disabled from showStart until showFocus runs, so they remain disabled if
	 * showEnd is never called.
	 */
	private List<View> bindUnclickView = new LinkedList<View>();

	public FastFocusRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addBindUnclickView(View view){
		bindUnclickView.add(view);
	}
	
	public void removeBindUnclickView(View view){
		bindUnclickView.remove(view);
	}

	private void setDrawable(int resId) {
		setBackgroundDrawable(getResources().getDrawable(resId));
	}
	
	public void clear(){
		// The only animation set on this view is the ScaleAnimation from showStart, so cancelling
		// it here stops a focus cycle that is still running.
		ScaleAnimation sa = (ScaleAnimation) getAnimation();
		if(sa != null){
			sa.cancel();
		}
		removeCallbacks(clean);
		setBackgroundDrawable(null);
	}

	public void showStart() {
		for(View view:bindUnclickView){
			CameraUtil.setViewEnable(view, false);
		}
		mFocusEnd = false;
		mshowEnd = false;
		mFocusSuccess = false;
		// Drops any pending clean from an earlier cycle, which would otherwise erase the new
		// focusing frame.
		removeCallbacks(clean);
		setDrawable(R.drawable.focus_focusing);
		ScaleAnimation sa = (ScaleAnimation) getAnimation();
		// The animation and its listener are created once and reused on every later showStart.
		if (sa == null) {
			sa = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(700);
			sa.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mFocusEnd = true;
					showFocus();
				}
			});
			setAnimation(sa);
		}
		startAnimation(sa);
	}

	public void showEnd(boolean success) {
		mshowEnd = true;
		mFocusSuccess = success;
		showFocus();
	}

	private void showFocus() {
		// Both flags must be set: the animation listener sets mFocusEnd and showEnd sets mshowEnd,
		// and whichever happens last triggers the result.
		if (mFocusEnd && mshowEnd) {
			if (mFocusSuccess) {
				showSuccess();
			} else {
				showFail();
			}
			for(View view:bindUnclickView){
				CameraUtil.setViewEnable(view, true);
			}
		}
	}

	private void showSuccess() {
		setDrawable(R.drawable.focus_focused);
		postDelayed(clean, 300);
	}
	
	/**
	 * Posted 300 ms after a result is shown, and removed by clear and showStart.
	 */
	private Runnable clean = new Runnable() {
		
		@Override
		public void run() {
			clear();
		}
	};

	private void showFail() {
		setDrawable(R.drawable.focus_focus_failed);
		postDelayed(clean, 300);
	}
}
