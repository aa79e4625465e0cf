/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a tile overlay on the map.
 */
package com.amap.api.maps.model;

public final class TileOverlay extends MapItem {

	public TileOverlay(MapItem.Owner owner, TileOverlayOptions o) {
		super(owner, true);
	}
}
