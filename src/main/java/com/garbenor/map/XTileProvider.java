/*
 * Marker type for a source of map tiles.
 */
package com.garbenor.map;

public interface XTileProvider {
	
}
