/*
 * Reports whether the running Android API level is at least the given level.
 */
package com.garbenor.media.utils;

import android.os.Build;

public class SDKINT {

	public static boolean isMin(int sdk){
		return Build.VERSION.SDK_INT >= sdk;
	}
}
