/*
 * Converts between screen points and map positions.
 */
package com.garbenor.map;

import android.graphics.Point;

public interface XProjection {
	XLatLng fromScreenLocation(Point point);

	Point toScreenLocation(XLatLng latLng);

	XVisibleRegion getVisibleRegion();
}
