/*
 * Implementation of XLatLngBounds by the map in use.
 */
package com.garbenor.map;

public interface XLatLngBoundsInterface {
	boolean contains(XLatLng point);

	XLatLng getNortheast();

	XLatLng getSouthwest();

	XLatLngBounds including(XLatLng point);

	boolean intersects(XLatLngBounds bounds);
}
