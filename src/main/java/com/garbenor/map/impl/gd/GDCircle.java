/*
 * Adapts an AMap Circle to the XCircle interface by forwarding each call to the wrapped circle,
 * converting coordinates through GDMap on the way in and on the way out.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.model.Circle;
import com.garbenor.map.XCircle;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMapManager;

public class GDCircle implements XCircle{

	private Circle mCircle;
	
	public GDCircle(Circle circle) {
		mCircle = circle;
	}
	
	@Override
	public void setCenter(XLatLng latLng) {
		mCircle.setCenter(GDMap.toLatLng(latLng));
	}
	
	@Override
	public void setCenter(XLatLng latLng, boolean convert) {
		// When convert is set, the point first goes through XMapManager.convert2Map and then
		// through the GDMap conversion; otherwise it is used as given.
		if(convert){
			latLng = XMapManager.convert2Map(latLng);
		}
		mCircle.setCenter(GDMap.toLatLng(latLng));
	}

	@Override
	public void setRadius(float radius) {
		mCircle.setRadius(radius);
	}

	@Override
	public void remove() {
		mCircle.remove();
	}
	
	@Override
	public void destroy() {
		// destroy does the same as remove here, since both just take the circle off the map.
		mCircle.remove();
	}
	
	@Override
	public XLatLng getCenter() {
		return GDMap.toXLatLng(mCircle.getCenter());
	}
	
	@Override
	public double getRadius() {
		return mCircle.getRadius();
	}

	@Override
	public void setVisible(boolean isVisible) {
		mCircle.setVisible(isVisible);
	}

	@Override
	public boolean isVisible() {
		return mCircle.isVisible();
	}
}
