/*
 * Where and how an image is laid on the map: at a position with a width (and height) in
 * metres, or over bounds.
 */
package com.garbenor.map;

public class XGroundOverlayOptions {

	private Float mAnchorX;
	private Float mAnchorY;
	private Float mBearing;
	private Float mTransparency;
	private XBitmapDescriptor mImage;
	private XLatLng mPosition;
	private Integer mPositionWidth;
	private Integer mPositionHeight;
	private XLatLngBounds mPositionBounds;

	public XGroundOverlayOptions anchor(float u, float v) {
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

	public XGroundOverlayOptions bearing(float bearing) {
		mBearing = bearing;
		return this;
	}

	public Float getBearing() {
		return mBearing;
	}

	public XGroundOverlayOptions transparency(float transparency) {
		mTransparency = transparency;
		return this;
	}

	public Float getTransparency() {
		return mTransparency;
	}

	public XGroundOverlayOptions image(XBitmapDescriptor image) {
		mImage = image;
		return this;
	}

	public XBitmapDescriptor getImage() {
		return mImage;
	}

	public XGroundOverlayOptions position(XLatLng position, int width) {
		mPosition = position;
		mPositionWidth = width;
		mPositionHeight = null;
		return this;
	}

	public XGroundOverlayOptions position(XLatLng position, int width, int height) {
		mPosition = position;
		mPositionWidth = width;
		mPositionHeight = height;
		return this;
	}

	public XLatLng getPosition() {
		return mPosition;
	}

	public Integer getPositionWidth() {
		return mPositionWidth;
	}

	public Integer getPositionHeight() {
		return mPositionHeight;
	}

	public XGroundOverlayOptions positionFromBounds(XLatLngBounds bounds) {
		mPosition = null;
		mPositionBounds = bounds;
		return this;
	}

	public XLatLngBounds getPositionBounds() {
		return mPositionBounds;
	}
}
