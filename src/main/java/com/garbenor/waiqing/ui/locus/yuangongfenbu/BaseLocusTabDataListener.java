/*
 * A plug-in of a locus map page that holds the located subordinates of the page named by key (the
 * page activity's class name).
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.core.ActivityBasePlugin;

import java.util.List;

public interface BaseLocusTabDataListener extends ActivityBasePlugin {
	List<LookSubordinatePlugin.SubordinateLocation> getSubordinateLocation(String key);
}
