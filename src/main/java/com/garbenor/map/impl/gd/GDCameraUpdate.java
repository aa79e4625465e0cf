/*
 * An AMap camera move.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.CameraUpdate;
import com.garbenor.map.XCameraUpdate;

public class GDCameraUpdate implements XCameraUpdate {

	final CameraUpdate mUpdate;

	public GDCameraUpdate(CameraUpdate update) {
		mUpdate = update;
	}
}
