/*
 * How a line is to be drawn; each value is handed to the map only where set.
 */
package com.garbenor.map;

import java.util.ArrayList;
import java.util.List;

public class XPolylineOptions {

	private final List<XLatLng> mPoints = new ArrayList<XLatLng>();
	private boolean mDottedLine;
	private Integer mColor;
	private Boolean mGeodesic;
	private Boolean mVisible;
	private Float mWidth;
	private Float mZIndex;
	private Boolean mUseTexture;
	private XBitmapDescriptor mCustomTexture;

	public XPolylineOptions add(XLatLng... points) {
		for (XLatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public XPolylineOptions addAll(Iterable<XLatLng> points) {
		for (XLatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	/** Puts these points in place of the ones held. */
	public XPolylineOptions replace(List<XLatLng> points) {
		mPoints.clear();
		mPoints.addAll(points);
		return this;
	}

	public List<XLatLng> getPoints() {
		return mPoints;
	}

	public XPolylineOptions setDottedLine(boolean dotted) {
		mDottedLine = dotted;
		return this;
	}

	public boolean isDottedLine() {
		return mDottedLine;
	}

	public XPolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public boolean isSetColor() {
		return mColor != null;
	}

	public int getColor() {
		return mColor == null ? 0 : mColor;
	}

	public XPolylineOptions geodesic(boolean geodesic) {
		mGeodesic = geodesic;
		return this;
	}

	public boolean isSetGeodesic() {
		return mGeodesic != null;
	}

	public boolean isGeodesic() {
		return mGeodesic != null && mGeodesic;
	}

	public XPolylineOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public boolean isSetVisible() {
		return mVisible != null;
	}

	public boolean isVisible() {
		return mVisible == null || mVisible;
	}

	public XPolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public boolean isSetWidth() {
		return mWidth != null;
	}

	public float getWidth() {
		return mWidth == null ? 0 : mWidth;
	}

	public XPolylineOptions zIndex(float zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public boolean isSetZIndex() {
		return mZIndex != null;
	}

	public float getzIndex() {
		return mZIndex == null ? 0 : mZIndex;
	}

	public XPolylineOptions setUseTexture(boolean use) {
		mUseTexture = use;
		return this;
	}

	public Boolean getUseTexture() {
		return mUseTexture;
	}

	public XPolylineOptions setCustomTexture(XBitmapDescriptor texture) {
		mCustomTexture = texture;
		return this;
	}

	public XBitmapDescriptor getCustomTexture() {
		return mCustomTexture;
	}
}
