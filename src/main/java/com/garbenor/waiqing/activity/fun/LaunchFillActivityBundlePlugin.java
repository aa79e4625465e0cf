/*
 * Adds to the bundle a list or detail screen opens its fill screen with.
 */
package com.garbenor.waiqing.activity.fun;

import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;

public interface LaunchFillActivityBundlePlugin extends ActivityBasePlugin{
	public void onHandleLaunchFillActivityBundle(Bundle bundle);
}
