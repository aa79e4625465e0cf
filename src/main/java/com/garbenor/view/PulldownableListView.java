/*
 * A list that loads earlier rows when pulled down at its top (chat history): a header row shows
 * while it runs; the listener starts the load and endRun finishes it. setCanRun(false) turns
 * the pull off (nothing earlier left).
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PulldownableListView extends ListView {

	public interface OnPullDownListener {
		void onStartRun(PulldownableListView listView);
	}

	private OnPullDownListener mListener;
	private final FrameLayout mHeader;
	private final View mProgress;
	private boolean mCanRun = true;
	private boolean mRunning;
	private float mDownY;

	public PulldownableListView(Context context) {
		this(context, null);
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new FrameLayout(context);
		ProgressBar pb = new ProgressBar(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mHeader.addView(pb, lp);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mProgress = pb;
		mProgress.setVisibility(View.GONE);
		addHeaderView(mHeader, null, false);
	}

	public void setOnPullDownListener(OnPullDownListener l) {
		mListener = l;
	}

	public void setCanRun(boolean canRun) {
		mCanRun = canRun;
	}

	public boolean isRunning() {
		return mRunning;
	}

	/** The load has ended. */
	public void endRun() {
		mRunning = false;
		mProgress.setVisibility(View.GONE);
	}

	/** Height of the pull-down header row, to keep the rows in place after a load. */
	public int getPullDownViewHeight() {
		return mHeader.getHeight();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (ev.getY() - mDownY > 48 * getResources().getDisplayMetrics().density && atTop()) {
				startRun();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Starts a load as if pulled. */
	public void startRun() {
		if (mCanRun && !mRunning && mListener != null) {
			mRunning = true;
			mProgress.setVisibility(View.VISIBLE);
			mListener.onStartRun(this);
		}
	}
}
