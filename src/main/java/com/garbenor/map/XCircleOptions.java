/*
 * How a circle is to be drawn; colours and width only where set.
 */
package com.garbenor.map;

public class XCircleOptions {

	private XLatLng mCenter;
	private double mRadius;
	private Integer mFillColor;
	private Integer mStrokeColor;
	private Float mStrokeWidth;

	public XCircleOptions center(XLatLng center) {
		mCenter = center;
		return this;
	}

	public XLatLng getCenter() {
		return mCenter;
	}

	public XCircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public double getRadius() {
		return mRadius;
	}

	public XCircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public boolean isSetFillColor() {
		return mFillColor != null;
	}

	public int getFillColor() {
		return mFillColor == null ? 0 : mFillColor;
	}

	public XCircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public boolean isSetStrokeColor() {
		return mStrokeColor != null;
	}

	public int getStrokeColor() {
		return mStrokeColor == null ? 0 : mStrokeColor;
	}

	public XCircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
	}

	public boolean isSetStrokeWidth() {
		return mStrokeWidth != null;
	}

	public float getStrokeWidth() {
		return mStrokeWidth == null ? 0 : mStrokeWidth;
	}
}
