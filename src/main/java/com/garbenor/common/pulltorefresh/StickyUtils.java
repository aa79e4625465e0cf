package com.garbenor.common.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Places the frame of sticky headers over the list it belongs to. */
public class StickyUtils {
	public static void handleStickyViewWrapMargin(FrameLayout wrap, View list) {
		ViewGroup.LayoutParams lp = wrap.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
			mlp.leftMargin = list.getPaddingLeft();
			mlp.rightMargin = list.getPaddingRight();
			mlp.topMargin = list.getPaddingTop();
			wrap.setLayoutParams(mlp);
		}
	}
}
