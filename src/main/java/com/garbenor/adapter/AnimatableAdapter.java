/*
 * Wraps an adapter and plays an enter animation on the views of rows not shown before (new
 * rows); rows shown once are not animated again.
 */
package com.garbenor.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public abstract class AnimatableAdapter extends AdapterWrapper {

	private final SparseBooleanArray mAnimated = new SparseBooleanArray();
	private AbsListView mListView;
	private boolean mAnimate = true;

	public AnimatableAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	public void setAbsListView(AbsListView listView) {
		mListView = listView;
	}

	public AbsListView getAbsListView() {
		return mListView;
	}

	public void setShouldAnimate(boolean animate) {
		mAnimate = animate;
	}

	/** The row at position counts as shown: it is not animated. */
	public void setAnimated(int position) {
		mAnimated.put(position, true);
	}

	/** Forgets which rows were shown, so all are animated again. */
	public void reset() {
		mAnimated.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (mAnimate && !mAnimated.get(position)) {
			mAnimated.put(position, true);
			createAnimator(parent, v).start();
		}
		return v;
	}

	protected abstract Animator createAnimator(ViewGroup parent, View view);
}
