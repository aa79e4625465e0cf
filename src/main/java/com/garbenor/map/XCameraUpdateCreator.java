/*
 * Makes camera moves for the map in use.
 */
package com.garbenor.map;

public interface XCameraUpdateCreator {
	XCameraUpdate newLatLngZoom(XLatLng latLng, float zoom);

	XCameraUpdate changeLatLng(XLatLng latLng);

	XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding);

	XCameraUpdate zoomIn();

	XCameraUpdate zoomOut();

	XCameraUpdate zoomTo(float zoom);
}
