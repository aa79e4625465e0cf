/*
 * Frame of the floating group globe: every touch also goes to the TouchEventListener (which drags
 * the globe), and after setintercept(true) the frame keeps the rest of the gesture from its
 * children until the finger lifts.
 */
package com.garbenor.duijiang.uis.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ExFrameLayout extends FrameLayout {

	public interface TouchEventListener {
		boolean onTouchEvent(MotionEvent event);
	}

	private TouchEventListener mListener;
	private boolean mIntercept;

	public ExFrameLayout(Context context) {
		super(context);
	}

	public ExFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(TouchEventListener listener) {
		mListener = listener;
	}

	public void setintercept(boolean intercept) {
		mIntercept = intercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			mListener.onTouchEvent(ev);
		}
		boolean ret = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIntercept = false;
		}
		return ret || mIntercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mIntercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mIntercept || super.onTouchEvent(event);
	}
}
