/*
 * An AMap polygon.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Polygon;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XPolygon;

import java.util.List;

public class GDPolygon implements XPolygon {

	final Polygon mPolygon;

	public GDPolygon(Polygon polygon) {
		mPolygon = polygon;
	}

	@Override
	public void remove() {
		mPolygon.remove();
	}

	@Override
	public void setVisible(boolean visible) {
		mPolygon.setVisible(visible);
	}

	@Override
	public boolean isVisible() {
		return mPolygon.isVisible();
	}

	@Override
	public void setFillColor(int fillColor) {
		mPolygon.setFillColor(fillColor);
	}

	@Override
	public int getFillColor() {
		return mPolygon.getFillColor();
	}

	@Override
	public void setStrokeColor(int strokeColor) {
		mPolygon.setStrokeColor(strokeColor);
	}

	@Override
	public int getStrokeColor() {
		return mPolygon.getStrokeColor();
	}

	@Override
	public void setStrokeWidth(float width) {
		mPolygon.setStrokeWidth(width);
	}

	@Override
	public float getStrokeWidth() {
		return mPolygon.getStrokeWidth();
	}

	@Override
	public float getZIndex() {
		return mPolygon.getZIndex();
	}

	@Override
	public void setZIndex(float zIndex) {
		mPolygon.setZIndex(zIndex);
	}

	@Override
	public void setPoints(List<XLatLng> points) {
		mPolygon.setPoints(GDMap.toLatLngs(points));
	}

	@Override
	public List<XLatLng> getPoints() {
		return GDMap.toXLatLngs(mPolygon.getPoints());
	}

	@Override
	public boolean contains(XLatLng point) {
		return mPolygon.contains(GDMap.toLatLng(point));
	}
}
