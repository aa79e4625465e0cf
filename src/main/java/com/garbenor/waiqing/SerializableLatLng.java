/*
 * A chosen place's latitude and longitude, kept in a form's values.
 */
package com.garbenor.waiqing;

import java.io.Serializable;

public class SerializableLatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	public double lat;
	public double lng;

	public SerializableLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}
}
