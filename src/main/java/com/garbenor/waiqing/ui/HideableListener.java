/*
 * Told when something that can be hidden is shown or hidden.
 */
package com.garbenor.waiqing.ui;

import com.garbenor.adapter.Hideable;
import com.garbenor.core.ActivityBasePlugin;

public interface HideableListener extends ActivityBasePlugin{
	public void onHideableChanged(Hideable hideable,boolean isShow);
}
