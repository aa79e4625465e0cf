/*
 * Stand-in for AMap search SDK (com.amap.api:search): reverse geocoding. There is no address
 * database: a point within the query's radius of a sample place (PlaceData) gets that place's area
 * and address, any other point an empty address.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public final class GeocodeSearch {

	/** The query's point is in AMap's coordinates (GCJ-02). */
	public static final String AMAP = "autonavi";

	public GeocodeSearch(Context context) throws AMapException {
	}

	/** Answers on the caller's thread. */
	public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
		if (query == null || query.getPoint() == null) {
			throw new AMapException("无效的参数 - IllegalArgumentException");
		}
		RegeocodeAddress address = new RegeocodeAddress();
		List<PoiItem> places = PlaceData.all();
		PlaceData.sortByDistance(places, query.getPoint());
		if (!places.isEmpty() && places.get(0).getDistance() <= query.getRadius()) {
			PoiItem p = places.get(0);
			address.setProvince(p.getProvinceName());
			address.setCity(p.getCityName());
			address.setDistrict(p.getAdName());
			address.setFormatAddress(p.getProvinceName() + p.getCityName() + p.getAdName() + p.getSnippet());
		}
		return address;
	}
}
