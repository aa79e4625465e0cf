/*
 * Told of a tap on a marker; true consumes it.
 */
package com.garbenor.map;

public interface OnMarkerClickListener {
	boolean onMarkerClick(XMarker marker);
}
