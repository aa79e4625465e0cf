/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): how a line is to be drawn.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	boolean dottedLine;
	int color = 0xff000000;
	boolean geodesic;
	boolean visible = true;
	float width = 10;
	float zIndex;
	boolean useTexture = true;
	BitmapDescriptor customTexture;

	public PolylineOptions addAll(Iterable<LatLng> latLngs) {
		for (LatLng p : latLngs) {
			points.add(p);
		}
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		dottedLine = dotted;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public PolylineOptions setUseTexture(boolean use) {
		useTexture = use;
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		customTexture = texture;
		return this;
	}
}
