/*
 * An address found for a position (reverse geocoding).
 */
package com.garbenor.map;

public interface XRegeocodeAddress {
	double getLatitude();

	double getLongitude();

	String getFormatAddress();

	String getProvince();

	String getCity();

	String getDistrict();

	String getStreet();

	String getStreetNum();

	/** The point the address was asked for. */
	default double getRequestLat() {
		return getLatitude();
	}

	default double getRequestLng() {
		return getLongitude();
	}
}
