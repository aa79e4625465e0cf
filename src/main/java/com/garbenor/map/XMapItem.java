/*
 * An element drawn on the map (marker, circle, line, polygon, overlay).
 */
package com.garbenor.map;

public interface XMapItem {
	void remove();

	void setVisible(boolean visible);

	boolean isVisible();
}
