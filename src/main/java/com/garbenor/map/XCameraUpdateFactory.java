/*
 * Camera moves, made by the map in use.
 */
package com.garbenor.map;

public class XCameraUpdateFactory {

	private static XCameraUpdateCreator creator() {
		return XMap.getMapCreator().createCameraUpdateCreator();
	}

	public static XCameraUpdate newLatLngZoom(XLatLng latLng, float zoom) {
		return creator().newLatLngZoom(latLng, zoom);
	}

	public static XCameraUpdate changeLatLng(XLatLng latLng) {
		return creator().changeLatLng(latLng);
	}

	public static XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding) {
		return creator().newLatLngBounds(bounds, padding);
	}

	public static XCameraUpdate zoomIn() {
		return creator().zoomIn();
	}

	public static XCameraUpdate zoomOut() {
		return creator().zoomOut();
	}

	public static XCameraUpdate zoomTo(float zoom) {
		return creator().zoomTo(zoom);
	}
}
