/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a circle on the map.
 */
package com.amap.api.maps.model;

public final class Circle extends MapItem {

	private LatLng mCenter;
	private double mRadius;
	private final int mFillColor;
	private final int mStrokeColor;
	private final float mStrokeWidth;

	public Circle(MapItem.Owner owner, CircleOptions o) {
		super(owner, true);
		mCenter = o.center;
		mRadius = o.radius;
		mFillColor = o.fillColor;
		mStrokeColor = o.strokeColor;
		mStrokeWidth = o.strokeWidth;
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public void setRadius(double radius) {
		mRadius = radius;
	}

	public double getRadius() {
		return mRadius;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}
}
