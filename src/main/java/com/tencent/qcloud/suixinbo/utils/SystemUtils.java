/*
 * Small view and device helpers of the talk screens.
 */
package com.tencent.qcloud.suixinbo.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.core.NameObject;

public class SystemUtils {

	/** Enables or disables the view and everything in it. */
	public static void setViewEnable(View view, boolean enable) {
		view.setEnabled(enable);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setViewEnable(group.getChildAt(i), enable);
			}
		}
	}

	/** The last two characters of the name, shown in a group's round badge. */
	public static String getShortName(NameObject item) {
		String name = item == null ? null : item.getName();
		if (name == null) {
			return "";
		}
		name = name.trim();
		return name.length() <= 2 ? name : name.substring(name.length() - 2);
	}

	public static int dipToPixel(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Devices of the 887 series play their own tone set. */
	public static boolean is887Device() {
		return Build.MODEL != null && Build.MODEL.contains("887");
	}
}
