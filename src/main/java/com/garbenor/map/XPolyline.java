/*
 * A line drawn on the map.
 */
package com.garbenor.map;

import java.util.List;

public interface XPolyline extends XMapItem {
	float getWidth();

	void setWidth(float width);

	int getColor();

	void setColor(int color);

	float getZIndex();

	void setZIndex(float zIndex);

	boolean isDottedLine();

	List<XLatLng> getPoints();
}
