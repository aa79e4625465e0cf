/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): the part of the map on screen.
 */
package com.amap.api.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
