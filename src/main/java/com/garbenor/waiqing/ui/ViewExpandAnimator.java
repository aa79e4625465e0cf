/*
 * Animates a view's height from what it is now to what it measures at a given width, such as a
 * text view whose text has just been expanded or cut; optionally the height goes back to
 * wrap_content at the end.
 */
package com.garbenor.waiqing.ui;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class ViewExpandAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

	private final View mView;

	public ViewExpandAnimator(View view) {
		mView = view;
		addUpdateListener(this);
	}

	/** Runs from the view's height to its height measured at width. */
	public ViewExpandAnimator setToMeasureHeight(int width) {
		int from = mView.getHeight();
		mView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		setIntValues(from, mView.getMeasuredHeight());
		return this;
	}

	public ViewExpandAnimator setWrapContentOnAnimEnd() {
		addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				if (lp != null) {
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mView.setLayoutParams(lp);
				}
			}
		});
		return this;
	}

	public ViewExpandAnimator addListener2(Animator.AnimatorListener listener) {
		addListener(listener);
		return this;
	}

	@Override
	public ViewExpandAnimator setDuration(long duration) {
		super.setDuration(duration);
		return this;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		if (lp != null) {
			lp.height = (Integer) animation.getAnimatedValue();
			mView.setLayoutParams(lp);
		}
	}
}
