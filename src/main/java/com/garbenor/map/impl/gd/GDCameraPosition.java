/*
 * The AMap camera position.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.CameraPosition;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XLatLng;

public class GDCameraPosition implements XCameraPosition {

	final CameraPosition mPosition;

	public GDCameraPosition(CameraPosition position) {
		mPosition = position;
	}

	@Override
	public XLatLng getTarget() {
		return mPosition == null || mPosition.target == null ? null : GDMap.toXLatLng(mPosition.target);
	}

	@Override
	public float getZoom() {
		return mPosition == null ? 0 : mPosition.zoom;
	}
}
