/*
 * A marker image of AMap.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.BitmapDescriptor;
import com.garbenor.map.XBitmapDescriptor;

public class GDBitmapDescriptor implements XBitmapDescriptor {

	final BitmapDescriptor mBd;

	public GDBitmapDescriptor(BitmapDescriptor bd) {
		mBd = bd;
	}

	@Override
	public int getWidth() {
		return mBd.getWidth();
	}

	@Override
	public int getHeight() {
		return mBd.getHeight();
	}
}
