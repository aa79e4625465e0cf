/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): where an image is laid on the map.
 */
package com.amap.api.maps.model;

public final class GroundOverlayOptions {

	float anchorU = 0.5f;
	float anchorV = 0.5f;
	float bearing;
	float transparency;
	BitmapDescriptor image;
	LatLng position;
	float width;
	float height = -1;
	LatLngBounds bounds;

	public GroundOverlayOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		this.bearing = bearing;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions position(LatLng position, float width) {
		this.position = position;
		this.width = width;
		return this;
	}

	public GroundOverlayOptions position(LatLng position, float width, float height) {
		this.position = position;
		this.width = width;
		this.height = height;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}
}
