/*
 * Tells which way a touch gesture first moves: after the finger has gone past the touch slop, the
 * direction along the axis it moved most on. onTouchEvent answers true while a gesture runs.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchMoveOrientionDetector {

	public enum Direction {
		Left, Right, Up, Down
	}

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mTracking;
	private Direction mDirection;

	public TouchMoveOrientionDetector(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDirection = null;
			mTracking = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			if (mDirection == null) {
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					if (Math.abs(dx) >= Math.abs(dy)) {
						mDirection = dx > 0 ? Direction.Right : Direction.Left;
					} else {
						mDirection = dy > 0 ? Direction.Down : Direction.Up;
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			return false;
		default:
			return mTracking;
		}
	}

	public boolean isDetectFinish() {
		return mDirection != null;
	}

	public Direction getDetectDirection() {
		return mDirection;
	}
}
