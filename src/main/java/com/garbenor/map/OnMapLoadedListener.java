/*
 * Told when the map has loaded.
 */
package com.garbenor.map;

public interface OnMapLoadedListener {
	void onMapLoaded();
}
