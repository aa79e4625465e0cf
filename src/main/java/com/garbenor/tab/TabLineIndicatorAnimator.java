/*
 * Moves and resizes one or more indicator line views to sit under the selected tab. The first call
 * jumps straight there. Later calls animate x from the current position and width from the current
 * width over 200 ms. X is computed by summing the widths of all earlier tabs, assuming tabs start
 * at 0 and run left to right.
 */
package com.garbenor.tab;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TabLineIndicatorAnimator implements TabIndicatorAnimator{
	
	private List<View> mAnimatorViews = new ArrayList<View>();
	private SimpleTabPlugin.LineIndicator mLineIndicator;
	
	private int mLastTabIndex = -1;
	private int mCurWidth;
	private float mCurX;
	private ValueAnimator mAnimator;
	
	public TabLineIndicatorAnimator(SimpleTabPlugin.LineIndicator val){
		mLineIndicator = val;
	}
	
	public TabLineIndicatorAnimator addAnimatorView(View view){
		mAnimatorViews.add(view);
		return this;
	}
	
	@Override
	public void startAnimation(final int position){
		// No earlier selection, so the line is placed without animation. Example: tab widths 100,
		// 120 and 90 with a line width of 60 at position 2 give 100 + 120 + (90 - 60) / 2 = 235.
		if(mLastTabIndex == -1){
			float indent = 0;
			for (int i = 0; i < position; i++) {
				indent += mLineIndicator.getTabWidth(i);
			}
			int width = mLineIndicator.getLineWidth(position);
			indent = indent+(mLineIndicator.getTabWidth(position)-width)/2;
			setIndicatorInfo(indent, mLineIndicator.getLineWidth(position));
		}else{
			// Start values are the ones last written by setIndicatorInfo, so a new selection
			// begins from where the line currently is.
			float fromValue = mCurX;
			float toValue = 0;
			for (int i = 0; i < position; i++) {
				toValue += mLineIndicator.getTabWidth(i);
			}
			final int endWidth = mLineIndicator.getLineWidth(position);
			toValue = toValue+(mLineIndicator.getTabWidth(position)-endWidth)/2;
			final int startWidth = mCurWidth;
			if(mAnimator != null){
				mAnimator.cancel();
			}
			ValueAnimator va = ValueAnimator.ofFloat(fromValue, toValue).setDuration(200);
			mAnimator = va;
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					float rate = animation.getAnimatedFraction();
					setIndicatorInfo(value, startWidth-(int)((startWidth-endWidth)*rate));
				}
			});
			va.start();
		}
		// Recorded at once, before any animation finishes.
		mLastTabIndex = position;
	}
	
	/**
	 * Stores x and width as the starting point for the next animation, then applies the width
	 * through layout params and x through translation to every registered view.
	 */
	private void setIndicatorInfo(float x,int width){
		mCurX = x;
		mCurWidth = width;
		for(View view : mAnimatorViews){
			ViewUtils.setViewLayoutParamsWidth(view, width);
			ViewHelper.setTranslationX(view, x);
			view.requestLayout();
		}
	}
}
