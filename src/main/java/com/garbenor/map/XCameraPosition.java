/*
 * Where the map camera looks: its target and zoom.
 */
package com.garbenor.map;

public interface XCameraPosition {
	XLatLng getTarget();

	float getZoom();
}
