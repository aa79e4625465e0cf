/*
 * The part of the map on screen.
 */
package com.garbenor.map;

public class XVisibleRegion {

	private final XLatLngBounds mBounds;

	public XVisibleRegion(XLatLngBounds bounds) {
		mBounds = bounds;
	}

	public XLatLngBounds getBounds() {
		return mBounds;
	}
}
