/*
 * Makes AMap camera moves.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.CameraUpdateFactory;
import com.garbenor.map.XCameraUpdate;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;

public class GDCameraUpdateCreator implements XCameraUpdateCreator {

	@Override
	public XCameraUpdate newLatLngZoom(XLatLng latLng, float zoom) {
		return new GDCameraUpdate(CameraUpdateFactory.newLatLngZoom(GDMap.toLatLng(latLng), zoom));
	}

	@Override
	public XCameraUpdate changeLatLng(XLatLng latLng) {
		return new GDCameraUpdate(CameraUpdateFactory.changeLatLng(GDMap.toLatLng(latLng)));
	}

	@Override
	public XCameraUpdate newLatLngBounds(XLatLngBounds bounds, int padding) {
		return new GDCameraUpdate(CameraUpdateFactory.newLatLngBounds(GDMap.getBounds(bounds), padding));
	}

	@Override
	public XCameraUpdate zoomIn() {
		return new GDCameraUpdate(CameraUpdateFactory.zoomIn());
	}

	@Override
	public XCameraUpdate zoomOut() {
		return new GDCameraUpdate(CameraUpdateFactory.zoomOut());
	}

	@Override
	public XCameraUpdate zoomTo(float zoom) {
		return new GDCameraUpdate(CameraUpdateFactory.zoomTo(zoom));
	}
}
