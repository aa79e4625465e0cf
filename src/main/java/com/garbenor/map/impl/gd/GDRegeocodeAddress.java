/*
 * An AMap reverse-geocoding answer for a position.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.garbenor.map.XRegeocodeAddress;

public class GDRegeocodeAddress implements XRegeocodeAddress {

	private final double mLat;
	private final double mLng;
	final RegeocodeAddress mAddress;

	public GDRegeocodeAddress(double lat, double lng, RegeocodeAddress address) {
		mLat = lat;
		mLng = lng;
		mAddress = address;
	}

	@Override
	public double getLatitude() {
		return mLat;
	}

	@Override
	public double getLongitude() {
		return mLng;
	}

	@Override
	public String getFormatAddress() {
		return mAddress.getFormatAddress();
	}

	@Override
	public String getProvince() {
		return mAddress.getProvince();
	}

	@Override
	public String getCity() {
		return mAddress.getCity();
	}

	@Override
	public String getDistrict() {
		return mAddress.getDistrict();
	}

	@Override
	public String getStreet() {
		return mAddress.getStreetNumber() == null ? null : mAddress.getStreetNumber().getStreet();
	}

	@Override
	public String getStreetNum() {
		return mAddress.getStreetNumber() == null ? null : mAddress.getStreetNumber().getNumber();
	}
}
