/*
 * The row of tabs in a title bar. With the default layout on, every tab added takes an equal
 * share of the row's width.
 */
package com.garbenor.waiqing.baseui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TitleTabWidgetView extends LinearLayout {

	private boolean mUseDefaultLayout;

	public TitleTabWidgetView(Context context) {
		super(context);
	}

	public TitleTabWidgetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUseDefaultLayout(boolean use) {
		mUseDefaultLayout = use;
		if (use) {
			for (int i = 0; i < getChildCount(); i++) {
				share(getChildAt(i));
			}
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (mUseDefaultLayout) {
			share(child);
		}
	}

	private static void share(View child) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		if (lp != null && lp.weight != 1) {
			lp.width = 0;
			lp.weight = 1;
			child.setLayoutParams(lp);
		}
	}
}
