/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): how a polygon is to be drawn.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int fillColor;
	int strokeColor = 0xff000000;
	float strokeWidth = 10;
	boolean visible = true;
	float zIndex;

	public PolygonOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng p : latLngs) {
			points.add(p);
		}
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolygonOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
