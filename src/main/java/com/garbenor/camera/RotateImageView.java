/*
 * The shutter button: an image that turns with the device and, held down, tells its listener a
 * long press started (burst shooting) and, on release, that it ended.
 */
package com.garbenor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RotateImageView extends ImageView implements RotateView {

	public interface RotateImageViewLongPressListener {
		/** true: the long press started something that the release must stop. */
		boolean startLongPress();

		void stopLongPress();
	}

	private RotateImageViewLongPressListener mListener;
	private boolean mLongPressing;

	public RotateImageView(Context context) {
		super(context);
		init();
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(android.view.View v) {
				if (mListener != null && mListener.startLongPress()) {
					mLongPressing = true;
					return true;
				}
				return false;
			}
		});
	}

	public void setListener(RotateImageViewLongPressListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mLongPressing) {
			mLongPressing = false;
			if (mListener != null) {
				mListener.stopLongPress();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setDegree(int degree) {
		setRotation(-degree);
	}
}
