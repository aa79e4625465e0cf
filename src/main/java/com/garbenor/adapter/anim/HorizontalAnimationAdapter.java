package com.garbenor.adapter.anim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/** New rows slide in from the right. */
public class HorizontalAnimationAdapter extends AnimatableAdapter {

	public HorizontalAnimationAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	protected Animator createAnimator(ViewGroup parent, View view) {
		return ObjectAnimator.ofFloat(view, "translationX", parent.getWidth() / 2f, 0).setDuration(300);
	}
}
