/*
 * A ViewPager whose paging by swipe can be switched off (setCanScroll), and which by default asks
 * its parents not to take a horizontal drag once it has one (setUseDisallowInterceptTouch).
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

	private boolean mCanScroll = true;
	private boolean mUseDisallowInterceptTouch = true;

	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean can) {
		mCanScroll = can;
	}

	public void setUseDisallowInterceptTouch(boolean use) {
		mUseDisallowInterceptTouch = use;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mCanScroll) {
			return false;
		}
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (intercept && mUseDisallowInterceptTouch && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mCanScroll && super.onTouchEvent(ev);
	}
}
