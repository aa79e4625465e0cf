/*
 * Told while the map camera moves and when it stops.
 */
package com.garbenor.map;

public interface OnCameraChangeListener {
	void onCameraChange(XCameraPosition position);

	void onCameraChangeFinish(XCameraPosition position);
}
