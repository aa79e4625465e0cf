package com.garbenor.common;

import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.core.SimpleContentStatusViewProvider;

/** Status views placed in a given frame (the content area of a layout). */
public class SimpleFrameLayoutContentStatusViewProvider extends SimpleContentStatusViewProvider {

	private final FrameLayout mFrame;

	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout frame) {
		super(frame.getContext());
		mFrame = frame;
	}

	@Override
	public void addContentView(View view, FrameLayout.LayoutParams lp) {
		mFrame.addView(view, lp);
	}
}
