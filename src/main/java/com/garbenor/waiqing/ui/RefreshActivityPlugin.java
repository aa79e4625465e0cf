/*
 * An activity plugin that reloads its content when the screen's conditions change.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.core.ActivityBasePlugin;

public interface RefreshActivityPlugin extends ActivityBasePlugin{
	public void onRefresh();
}
