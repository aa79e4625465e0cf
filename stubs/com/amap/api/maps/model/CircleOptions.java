/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): how a circle is to be drawn.
 */
package com.amap.api.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;
	int strokeColor = 0xff000000;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
