/*
 * Told of a tap on the map.
 */
package com.garbenor.map;

public interface OnMapClickListener {
	void onMapClick(XLatLng latLng);
}
