/*
 * An AMap line.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Polyline;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolyline;

import java.util.List;

public class GDPolyline implements XPolyline {

	final Polyline mPolyline;

	public GDPolyline(Polyline polyline) {
		mPolyline = polyline;
	}

	@Override
	public void remove() {
		mPolyline.remove();
	}

	@Override
	public void setVisible(boolean visible) {
		mPolyline.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return mPolyline.isVisible();
	}

	@Override
	public float getWidth() {
		return mPolyline.getWidth();
	}

	@Override
	public void setWidth(float width) {
		mPolyline.setWidth(width);
	}

	@Override
	public int getColor() {
		return mPolyline.getColor();
	}

	@Override
	public void setColor(int color) {
		mPolyline.setColor(color);
	}

	@Override
	public float getZIndex() {
		return mPolyline.getZIndex();
	}

	@Override
	public void setZIndex(float zIndex) {
		mPolyline.setZIndex(zIndex);
	}

	@Override
	public boolean isDottedLine() {
		return mPolyline.isDottedLine();
	}

	@Override
	public List<XLatLng> getPoints() {
		return GDMap.toXLatLngs(mPolyline.getPoints());
	}
}
