/*
 * Shows one view over a screen (a guide page, say) from a view adapter; back or destory removes it.
 */
package com.garbenor.videolive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;

public class SimpleViewActivityPlugin extends ActivityPlugin<BaseActivity> {

	public interface ViewAdapter {
		View getView(View convertView, ViewGroup parent, Object... values);
	}

	/** An adapter that inflates one layout. */
	public static class SimpleViewAdapter implements ViewAdapter {
		private final int mLayoutId;

		public SimpleViewAdapter(int layoutId) {
			mLayoutId = layoutId;
		}

		@Override
		public View getView(View convertView, ViewGroup parent, Object... values) {
			return convertView != null ? convertView : SystemUtils.inflate(parent.getContext(), mLayoutId);
		}
	}

	public static SimpleViewActivityPlugin get(BaseActivity activity) {
		for (SimpleViewActivityPlugin p : activity.getPlugins(SimpleViewActivityPlugin.class)) {
			return p;
		}
		SimpleViewActivityPlugin p = new SimpleViewActivityPlugin();
		activity.registerPlugin(p);
		return p;
	}

	private ViewAdapter mViewAdapter;
	private View mContentView;
	private FrameLayout mRootView;

	public SimpleViewActivityPlugin setViewAdapter(ViewAdapter adapter) {
		mViewAdapter = adapter;
		return this;
	}

	public void show(Object... values) {
		if (mRootView == null) {
			mRootView = new FrameLayout(mActivity);
			mActivity.addContentView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mContentView = mViewAdapter.getView(mContentView, mRootView, values);
		if (mContentView.getParent() == null) {
			mRootView.addView(mContentView);
		}
		mRootView.setVisibility(View.VISIBLE);
	}

	public boolean isShown() {
		return mRootView != null && mRootView.getVisibility() == View.VISIBLE && mContentView != null;
	}

	public void destory() {
		if (mRootView != null) {
			mRootView.removeAllViews();
			mRootView.setVisibility(View.GONE);
		}
		mContentView = null;
		mActivity.removePlugin(this);
	}

	@Override
	public boolean onBackPressed() {
		if (isShown()) {
			destory();
			return true;
		}
		return super.onBackPressed();
	}
}
