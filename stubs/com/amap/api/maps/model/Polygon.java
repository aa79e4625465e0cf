/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a polygon on the map; contains() tests a point by ray casting.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends MapItem {

	private List<LatLng> mPoints;
	private int mFillColor;
	private int mStrokeColor;
	private float mStrokeWidth;

	public Polygon(MapItem.Owner owner, PolygonOptions o) {
		super(owner, o.visible);
		mPoints = new ArrayList<LatLng>(o.points);
		mFillColor = o.fillColor;
		mStrokeColor = o.strokeColor;
		mStrokeWidth = o.strokeWidth;
		setZIndex(o.zIndex);
	}

	public void setPoints(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public boolean contains(LatLng p) {
		boolean in = false;
		for (int i = 0, j = mPoints.size() - 1; i < mPoints.size(); j = i++) {
			LatLng a = mPoints.get(i);
			LatLng b = mPoints.get(j);
			if ((a.latitude > p.latitude) != (b.latitude > p.latitude)
					&& p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				in = !in;
			}
		}
		return in;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setStrokeColor(int color) {
		mStrokeColor = color;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeWidth(float width) {
		mStrokeWidth = width;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}
}
