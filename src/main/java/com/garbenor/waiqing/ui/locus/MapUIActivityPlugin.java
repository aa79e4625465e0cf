/*
 * A map screen's plugin with a selected marker; told to put it back to unselected.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;

public interface MapUIActivityPlugin extends ActivityBasePlugin {
	void clearSelectStatus();
}
