/*
 * The AMap projection between screen points and positions.
 */
package com.garbenor.map.impl.gd;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBounds;
import com.garbenor.map.XProjection;
import com.garbenor.map.XVisibleRegion;

public class GDProjection implements XProjection {

	final Projection mProjection;

	public GDProjection(Projection projection) {
		mProjection = projection;
	}

	@Override
	public XLatLng fromScreenLocation(Point point) {
		return GDMap.toXLatLng(mProjection.fromScreenLocation(point));
	}

	@Override
	public Point toScreenLocation(XLatLng latLng) {
		return mProjection.toScreenLocation(GDMap.toLatLng(latLng));
	}

	@Override
	public XVisibleRegion getVisibleRegion() {
		return new XVisibleRegion(new XLatLngBounds(new GDLatLngBounds(mProjection.getVisibleRegion().latLngBounds)));
	}
}
