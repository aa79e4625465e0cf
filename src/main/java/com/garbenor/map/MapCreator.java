/*
 * Builds the map of one map implementation (AMap: GDMapCreator).
 */
package com.garbenor.map;

import androidx.fragment.app.Fragment;

import java.util.List;

public interface MapCreator {
	MapInterface createMap(Fragment fragment);

	XBitmapDescriptorCreator createBitmapDescriptorCreator();

	XCameraUpdateCreator createCameraUpdateCreator();

	XLatLngBoundsInterface createXLatLngBounds(List<XLatLng> list);

	XLatLngBoundsInterface createXLatLngBounds(XLatLng southwest, XLatLng northeast);

	/** Layout holding the implementation's map fragment, inflated into the map view. */
	int getFragmentLayoutId();

	int getFragmentLayoutMapId();

	String getFragmentClass();

	void setOfflineDataPath(String path);
}
