/*
 * A filled polygon drawn on the map.
 */
package com.garbenor.map;

import java.util.List;

public interface XPolygon extends XMapItem {
	void setFillColor(int fillColor);

	int getFillColor();

	void setStrokeColor(int strokeColor);

	int getStrokeColor();

	void setStrokeWidth(float width);

	float getStrokeWidth();

	float getZIndex();

	void setZIndex(float zIndex);

	void setPoints(List<XLatLng> points);

	List<XLatLng> getPoints();

	boolean contains(XLatLng point);
}
