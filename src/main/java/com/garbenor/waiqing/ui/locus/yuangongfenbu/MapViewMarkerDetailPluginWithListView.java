/*
 * Names the marker-view factory the locus map plug-ins share: it builds the view a cluster's marker
 * shows (name, avatar key, number of people in the cluster).
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.view.View;

public class MapViewMarkerDetailPluginWithListView {

	public interface MapViewMarkerCreater {
		View createMarkerView(String name, String catalog, int size,
				MarkerClusterManager.MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markercluster,
				LookSubordinatePlugin.SubordinateLocation showUser);
	}
}
