package com.garbenor.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

/** View chores used by the gallery screens. */
public class ViewUtils {

	public static void setViewVisiable(View v, boolean visible) {
		v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setViewEnable(View v, boolean enable) {
		SystemUtils.setViewEnable(v, enable);
	}

	public static void setViewLayoutParamsWidth(View v, int width) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			lp.width = width;
			v.setLayoutParams(lp);
		}
	}

	public static void setBackgroundColorResId(View v, int colorResId) {
		v.setBackgroundColor(v.getResources().getColor(colorResId));
	}

	public static int getStatusBarHeight() {
		return SystemUtils.getStatusBarHeight();
	}

	public static void setSystemUiVisibility(Activity a, int flags) {
		a.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	public static void setTranslucentStatus(Activity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** numColumns columns with spacingDp between cells. */
	public static void setSimpleGridView(GridView gv, int numColumns, int spacingDp) {
		int sp = SystemUtils.dipToPixel(gv.getContext(), spacingDp);
		gv.setNumColumns(numColumns);
		gv.setHorizontalSpacing(sp);
		gv.setVerticalSpacing(sp);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	}
}
