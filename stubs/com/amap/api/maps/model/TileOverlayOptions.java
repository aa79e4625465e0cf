/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a tile overlay to add.
 */
package com.amap.api.maps.model;

public final class TileOverlayOptions {

	TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider provider) {
		tileProvider = provider;
		return this;
	}
}
