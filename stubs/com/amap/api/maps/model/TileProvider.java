/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): supplies the tiles of a tile overlay.
 */
package com.amap.api.maps.model;

public interface TileProvider {
	int getTileWidth();

	int getTileHeight();
}
