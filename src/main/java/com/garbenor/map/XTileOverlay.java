/*
 * Marker type for a tile overlay added to the map.
 */
package com.garbenor.map;

public interface XTileOverlay{
	
}
