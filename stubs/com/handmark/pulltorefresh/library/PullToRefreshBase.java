/*
 * Stand-in for the handmark pull-to-refresh library (not served): a vertical layout around a
 * refreshable view. Dragging down from the top of it (or up from its end) past a threshold
 * starts a refresh and calls the listener; onRefreshComplete ends it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mScrollingWhileRefreshing;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private float mDownY;
	private boolean mDragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> l) {
		mListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		mListener2 = l;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshing = enabled;
	}

	public boolean isScrollingWhileRefreshingEnabled() {
		return mScrollingWhileRefreshing;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Starts a refresh as if pulled from the start. */
	public void setRefreshing() {
		startRefresh(true);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private void startRefresh(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		if (mListener != null) {
			mListener.onRefresh(this);
		}
		if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	private float threshold() {
		return 64 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || (mRefreshing && !mScrollingWhileRefreshing)) {
			return mRefreshing && !mScrollingWhileRefreshing;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if ((dy > 0 && mMode.showsStart() && isReadyForPullStart()) || (dy < 0 && mMode.showsEnd() && isReadyForPullEnd())) {
				mDragging = Math.abs(dy) > 8 * getResources().getDisplayMetrics().density;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			float dy = ev.getY() - mDownY;
			mDragging = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold()) {
				startRefresh(dy > 0);
			}
		}
		return true;
	}
}
