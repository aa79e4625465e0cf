/*
 * How a marker is to be drawn; unset values (null) keep the map's defaults.
 */
package com.garbenor.map;

public class XMarkerOptions {

	private XLatLng mPos;
	private XBitmapDescriptor mIcon;
	private Float mAnchorX;
	private Float mAnchorY;
	private Boolean mDraggable;
	private Boolean mFlat;
	private Boolean mPerspective;
	private Boolean mVisible;
	private int mRotateAngle;
	private String mSnippet;
	private String mTitle;

	public XMarkerOptions position(XLatLng pos) {
		mPos = pos;
		return this;
	}

	public XLatLng getPos() {
		return mPos;
	}

	public XMarkerOptions icon(XBitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public XBitmapDescriptor getIcon() {
		return mIcon;
	}

	public XMarkerOptions anchor(float u, float v) {
		mAnchorX = u;
		mAnchorY = v;
		return this;
	}

	public Float getAnchorX() {
		return mAnchorX;
	}

	public Float getAnchorY() {
		return mAnchorY;
	}

	public XMarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public Boolean getDraggable() {
		return mDraggable;
	}

	public XMarkerOptions flat(boolean flat) {
		mFlat = flat;
		return this;
	}

	public Boolean getFlat() {
		return mFlat;
	}

	public XMarkerOptions perspective(boolean perspective) {
		mPerspective = perspective;
		return this;
	}

	public Boolean getPerspective() {
		return mPerspective;
	}

	public XMarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public Boolean getVisible() {
		return mVisible;
	}

	public XMarkerOptions rotateAngle(int angle) {
		mRotateAngle = angle;
		return this;
	}

	public int getRotateAngle() {
		return mRotateAngle;
	}

	public XMarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public XMarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}
}
