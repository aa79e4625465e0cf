/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): an image laid on the map.
 */
package com.amap.api.maps.model;

public final class GroundOverlay extends MapItem {

	public GroundOverlay(MapItem.Owner owner, GroundOverlayOptions o) {
		super(owner, true);
	}
}
