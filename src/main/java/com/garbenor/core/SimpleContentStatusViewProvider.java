/*
 * Status views made as plain texts, created on first show and placed with addContentView (by
 * default over the content of the BaseActivity it was made for).
 */
package com.garbenor.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleContentStatusViewProvider extends ContentStatusViewProvider {

	protected final Context mContext;
	protected View mViewFail;
	protected View mViewNoResult;

	public SimpleContentStatusViewProvider(Context context) {
		mContext = context;
	}

	private TextView createText() {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		return tv;
	}

	private FrameLayout.LayoutParams fill() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setFailText(CharSequence text) {
		super.setFailText(text);
		if (mViewFail instanceof TextView) {
			((TextView) mViewFail).setText(text);
		}
	}

	@Override
	public void setNoResultText(CharSequence text) {
		super.setNoResultText(text);
		if (mViewNoResult instanceof TextView) {
			((TextView) mViewNoResult).setText(text);
		}
	}

	@Override
	public void showFailView() {
		if (mViewFail == null) {
			mViewFail = createText();
			addContentView(mViewFail, fill());
		}
		if (mViewFail instanceof TextView) {
			((TextView) mViewFail).setText(getFailText());
		}
		mViewFail.setVisibility(View.VISIBLE);
		hideNoResultView();
	}

	@Override
	public void hideFailView() {
		if (mViewFail != null) {
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isFailViewVisible() {
		return mViewFail != null && mViewFail.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showNoResultView() {
		if (mViewNoResult == null) {
			if (getNoResultViewProvider() != null) {
				mViewNoResult = getNoResultViewProvider().createNoResultView(mContext);
			} else {
				TextView tv = createText();
				tv.setText(getNoResultText());
				mViewNoResult = tv;
			}
			addContentView(mViewNoResult, fill());
		}
		mViewNoResult.setVisibility(View.VISIBLE);
		hideFailView();
	}

	@Override
	public void hideNoResultView() {
		if (mViewNoResult != null) {
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mViewNoResult != null && mViewNoResult.getVisibility() == View.VISIBLE;
	}

	@Override
	public void addContentView(View view, FrameLayout.LayoutParams lp) {
		if (mContext instanceof BaseActivity) {
			((BaseActivity) mContext).addCoverView().addView(view, lp);
		}
	}
}
