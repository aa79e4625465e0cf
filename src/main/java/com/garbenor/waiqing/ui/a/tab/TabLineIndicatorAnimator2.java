/*
 * Slides a line under a tab row to the tab chosen: the line provider gives the line's left edge
 * and width for a tab (SimpleLineProvider: the tab's own bounds).
 */
package com.garbenor.waiqing.ui.a.tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TabLineIndicatorAnimator2 implements TabIndicatorAnimator {

	public interface LineProvider {
		public int getLineLeft(int position);

		public int getLineWidth(int position);
	}

	public static class SimpleLineProvider implements LineProvider {
		private final LinearLayout mTabWidget;

		public SimpleLineProvider(LinearLayout tabWidget) {
			mTabWidget = tabWidget;
		}

		@Override
		public int getLineLeft(int position) {
			View tab = mTabWidget.getChildAt(position);
			return tab == null ? 0 : tab.getLeft();
		}

		@Override
		public int getLineWidth(int position) {
			View tab = mTabWidget.getChildAt(position);
			return tab == null ? 0 : tab.getWidth();
		}
	}

	private final ImageView mIndicator;
	private final LineProvider mLineProvider;

	public TabLineIndicatorAnimator2(LinearLayout tabWidget, ImageView indicator, LineProvider provider) {
		mIndicator = indicator;
		mLineProvider = provider;
	}

	@Override
	public void startAnimation(int position) {
		int width = mLineProvider.getLineWidth(position);
		ViewGroup.LayoutParams lp = mIndicator.getLayoutParams();
		if (lp != null && width > 0 && lp.width != width) {
			lp.width = width;
			mIndicator.setLayoutParams(lp);
		}
		mIndicator.animate().translationX(mLineProvider.getLineLeft(position)).setDuration(200).start();
	}
}
