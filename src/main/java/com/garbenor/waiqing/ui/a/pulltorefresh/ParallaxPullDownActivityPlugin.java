/*
 * A head view over a list screen that stretches when the list, already at its top, is pulled
 * down, and springs back on release. The parent provider places the view (and may hide it);
 * height listeners are told each new height.
 */
package com.garbenor.waiqing.ui.a.pulltorefresh;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ParallaxPullDownActivityPlugin extends ActivityPlugin<PullToRefreshActivity> {

	public interface ParallaxViewParentProvider {
		public void onAddView(ParallaxPullDownActivityPlugin plugin, BaseActivity activity, View view);

		public void setIsShow(boolean show);

		public boolean isShow();
	}

	public interface ParallaxHeightListener {
		public void onParallaxHeightChanged(int height);
	}

	private final View mParallaxView;
	private final ParallaxViewParentProvider mProvider;
	private final List<ParallaxHeightListener> mListeners = new ArrayList<ParallaxHeightListener>();
	private int mBaseHeight;
	private float mDownY = -1;

	public ParallaxPullDownActivityPlugin(View parallaxView, ParallaxViewParentProvider provider) {
		mParallaxView = parallaxView;
		mProvider = provider;
	}

	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		mProvider.onAddView(this, activity, mParallaxView);
	}

	public PullToRefreshPlugin<BaseActivity> getPullToRefreshPlugin() {
		return mActivity.getPullToRefreshPlugin();
	}

	public void addParallaxHeightListener(ParallaxHeightListener l) {
		mListeners.add(l);
	}

	public void setIsShow(boolean show) {
		mProvider.setIsShow(show);
	}

	public boolean isShow() {
		return mProvider.isShow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isShow()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isListAtTop() ? ev.getRawY() : -1;
			if (mBaseHeight == 0) {
				mBaseHeight = mParallaxView.getHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && ev.getRawY() > mDownY) {
				setHeight(mBaseHeight + (int) ((ev.getRawY() - mDownY) / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownY >= 0 && mParallaxView.getHeight() > mBaseHeight) {
				ValueAnimator a = ValueAnimator.ofInt(mParallaxView.getHeight(), mBaseHeight).setDuration(200);
				a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setHeight((Integer) animation.getAnimatedValue());
					}
				});
				a.start();
			}
			mDownY = -1;
			break;
		default:
			break;
		}
		return false;
	}

	private boolean isListAtTop() {
		ListView lv = getPullToRefreshPlugin().getListView();
		return lv.getFirstVisiblePosition() == 0 && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= 0);
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = mParallaxView.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			mParallaxView.setLayoutParams(lp);
		}
		for (ParallaxHeightListener l : mListeners) {
			l.onParallaxHeightChanged(height);
		}
	}
}
