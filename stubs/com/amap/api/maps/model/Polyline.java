/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a line on the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapItem {

	private final List<LatLng> mPoints;
	private final boolean mDottedLine;
	private int mColor;
	private float mWidth;

	public Polyline(MapItem.Owner owner, PolylineOptions o) {
		super(owner, o.visible);
		mPoints = new ArrayList<LatLng>(o.points);
		mDottedLine = o.dottedLine;
		mColor = o.color;
		mWidth = o.width;
		setZIndex(o.zIndex);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public boolean isDottedLine() {
		return mDottedLine;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public float getWidth() {
		return mWidth;
	}

	public void setWidth(float width) {
		mWidth = width;
	}
}
