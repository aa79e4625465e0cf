/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): the straight-line distance between two points.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

	/** Great-circle distance between two points, in metres. */
	public static float calculateLineDistance(LatLng from, LatLng to) {
		double r = 6371000;
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLng = Math.toRadians(to.longitude - from.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
				* Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (2 * r * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
