/*
 * AMap bounds behind XLatLngBounds.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.LatLngBounds;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XLatLngBoundsInterface;

public class GDLatLngBounds implements XLatLngBoundsInterface {

	final LatLngBounds mBounds;

	public GDLatLngBounds(LatLngBounds bounds) {
		mBounds = bounds;
	}

	@Override
	public boolean contains(XLatLng point) {
		return mBounds.contains(GDMap.toLatLng(point));
	}

	@Override
	public XLatLng getNortheast() {
		return GDMap.toXLatLng(mBounds.northeast);
	}

	@Override
	public XLatLng getSouthwest() {
		return GDMap.toXLatLng(mBounds.southwest);
	}

	@Override
	public XLatLngBounds including(XLatLng point) {
		return new XLatLngBounds(new GDLatLngBounds(mBounds.including(GDMap.toLatLng(point))));
	}

	@Override
	public boolean intersects(XLatLngBounds bounds) {
		return mBounds.intersects(GDMap.getBounds(bounds));
	}
}
