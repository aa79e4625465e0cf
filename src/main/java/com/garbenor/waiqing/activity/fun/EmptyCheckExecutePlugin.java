/*
 * Runs the empty check of a screen again (enabling or disabling its submit button).
 */
package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

public interface EmptyCheckExecutePlugin extends ActivityBasePlugin{
	public void requestCheckEmptyData();
}
