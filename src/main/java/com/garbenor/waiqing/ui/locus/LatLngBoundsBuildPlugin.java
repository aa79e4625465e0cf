/*
 * A map-screen plug-in that adds its own points to the bounds the camera is fitted to; true when it
 * added any.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.map.XLatLngBounds;

public interface LatLngBoundsBuildPlugin extends ActivityBasePlugin {
	boolean onBuildLatLngBounds(XLatLngBounds.Builder builder);
}
