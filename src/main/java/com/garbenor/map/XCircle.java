/*
 * Circle map item whose radius and center can be set, read and destroyed.
 */
package com.garbenor.map;

public interface XCircle extends XMapItem{

	void setRadius(float radius);
	
	double getRadius();
	
	void setCenter(XLatLng latlng);

	void setCenter(XLatLng latlng, boolean gcjLatLng);
	
	XLatLng getCenter();

	void destroy();
}
