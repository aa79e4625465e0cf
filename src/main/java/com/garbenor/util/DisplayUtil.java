package com.garbenor.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen sizes of an activity's window. */
public class DisplayUtil {
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
