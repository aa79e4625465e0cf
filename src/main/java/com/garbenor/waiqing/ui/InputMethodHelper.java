/*
 * Tells a listener when the soft keyboard of an activity opens and closes: after each layout of
 * the window, the keyboard counts as open when the visible part of the window is short of the
 * root view by more than a quarter of it.
 */
package com.garbenor.waiqing.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class InputMethodHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnInputMethodListener {
		public void onInputMethodOpend();

		public void onInputMethodClosed();
	}

	private View mRootView;
	private OnInputMethodListener mListener;
	private boolean mOpen;

	public void startListen(Activity activity, OnInputMethodListener listener) {
		mListener = listener;
		mRootView = activity.getWindow().getDecorView();
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void stopListen() {
		if (mRootView != null) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			mRootView = null;
		}
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mRootView.getWindowVisibleDisplayFrame(r);
		int height = mRootView.getHeight();
		boolean open = height > 0 && height - r.bottom > height / 4;
		if (open != mOpen) {
			mOpen = open;
			if (open) {
				mListener.onInputMethodOpend();
			} else {
				mListener.onInputMethodClosed();
			}
		}
	}
}
