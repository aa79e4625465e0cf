package com.garbenor.adapter.anim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.AnimatableAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/** New rows swing in from below. */
public class XSwingBottomInAnimationAdapter extends AnimatableAdapter {

	public XSwingBottomInAnimationAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	protected Animator createAnimator(ViewGroup parent, View view) {
		return ObjectAnimator.ofFloat(view, "translationY", parent.getHeight() / 2f, 0).setDuration(300);
	}
}
