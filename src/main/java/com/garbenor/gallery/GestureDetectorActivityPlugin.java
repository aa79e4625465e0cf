/*
 * Taps on the video player screen: each single tap tells the screen's OnTounchToggleListeners to
 * show or hide the controls.
 */
package com.garbenor.gallery;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;

public class GestureDetectorActivityPlugin extends ActivityPlugin<BaseActivity> {

	public interface OnTounchToggleListener extends ActivityBasePlugin {
		void onTounchToggle(boolean showIfHidden);
	}

	private GestureDetector mDetector;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		mDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (OnTounchToggleListener l : mActivity.getPlugins(OnTounchToggleListener.class)) {
					l.onTounchToggle(true);
				}
				return true;
			}
		});
	}

	/** Hands the screen's touch events to the detector. */
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector != null && mDetector.onTouchEvent(event);
	}
}
