/*
 * How a polygon is to be drawn; each value is handed to the map only where set.
 */
package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

public class XPolygonOptions {

	private final List<XLatLng> mPoints = new ArrayList<XLatLng>();
	private Integer mFillColor;
	private Integer mStrokeColor;
	private Float mStrokeWidth;
	private Boolean mVisible;
	private Float mZIndex;

	public XPolygonOptions add(XLatLng... points) {
		for (XLatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public XPolygonOptions addAll(Iterable<XLatLng> points) {
		for (XLatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	/** Puts these points in place of the ones held. */
	public XPolygonOptions replace(List<XLatLng> points) {
		mPoints.clear();
		mPoints.addAll(points);
		return this;
	}

	public List<XLatLng> getPoints() {
		return mPoints;
	}

	public XPolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public boolean isSetFillColor() {
		return mFillColor != null;
	}

	public int getFillColor() {
		return mFillColor == null ? 0 : mFillColor;
	}

	public XPolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public boolean isSetStrokeColor() {
		return mStrokeColor != null;
	}

	public int getStrokeColor() {
		return mStrokeColor == null ? 0 : mStrokeColor;
	}

	public XPolygonOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public boolean isSetStrokeWidth() {
		return mStrokeWidth != null;
	}

	public float getStrokeWidth() {
		return mStrokeWidth == null ? 0 : mStrokeWidth;
	}

	public XPolygonOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public boolean isSetVisible() {
		return mVisible != null;
	}

	public boolean isVisible() {
		return mVisible == null || mVisible;
	}

	public XPolygonOptions setZIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public boolean isSetZIndex() {
		return mZIndex != null;
	}

	public float getzIndex() {
		return mZIndex == null ? 0 : mZIndex;
	}
}
