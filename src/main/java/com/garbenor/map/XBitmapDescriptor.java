/*
 * A marker image, made by the map implementation (XBitmapDescriptorFactory).
 */
package com.garbenor.map;

public interface XBitmapDescriptor {
	/** Image size in pixels. */
	int getWidth();

	int getHeight();
}
