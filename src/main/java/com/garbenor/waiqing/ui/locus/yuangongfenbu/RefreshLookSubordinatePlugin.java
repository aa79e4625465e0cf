/*
 * A plug-in of a locus tab page that can load its subordinates' locations again, e.g. after the
 * page's filter changed.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.core.ActivityBasePlugin;

public interface RefreshLookSubordinatePlugin extends ActivityBasePlugin {
	void reload();
}
