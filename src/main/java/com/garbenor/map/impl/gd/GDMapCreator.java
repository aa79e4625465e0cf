/*
 * Supplies the AMap-backed implementations to the library. When this class is initialised, its
 * static block registers a map creator and a locate creator with XMap. XMap can then obtain maps,
 * bitmap and camera-update creators, bounds and the fragment layout from it. createMap expects the
 * fragment class named by getFragmentClass, which is what makes its cast to SupportMapFragment
 * valid.
 */
package com.garbenor.map.impl.gd;

import android.os.Build;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLngBounds;
import com.garbenor.core.XApplication;
import com.garbenor.map.MapCreator;
import com.garbenor.map.MapInterface;
import com.garbenor.map.XBitmapDescriptorCreator;
import com.garbenor.map.XCameraUpdateCreator;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLatLngBoundsInterface;
import com.garbenor.map.XMap;
import com.garbenor.map_gd.R;

import java.util.List;
import java.util.Objects;

public class GDMapCreator implements MapCreator{
	
	static{
		XMap.setMapCreator(new GDMapCreator());
		XMap.setLocateCreator(new GDLocateCreator());
	}
	
	/**
	 * On Android 11 and later, sets the offline data path to the app's external files folder named
	 * amap. requireNonNull throws if that folder is unavailable. Because the static block builds
	 * an instance, this also runs during class initialisation.
	 */
	public GDMapCreator(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			setOfflineDataPath(Objects.requireNonNull(XApplication.getApplication().getExternalFilesDir("amap")).getPath());
		}
	}

	@Override
	public MapInterface createMap(Fragment fragment) {
		return new GDMap(((SupportMapFragment)fragment).getMap());
	}

	@Override
	public XBitmapDescriptorCreator createBitmapDescriptorCreator() {
		return new GDBitmapDescriptorCreator();
	}
	
	@Override
	public XCameraUpdateCreator createCameraUpdateCreator() {
		return new GDCameraUpdateCreator();
	}
	
	/**
	 * Each point widens the bounds to include it, so the order of the list does not matter.
	 */
	@Override
	public XLatLngBoundsInterface createXLatLngBounds(List<XLatLng> list) {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for(XLatLng latlng : list){
			builder.include(GDMap.toLatLng(latlng));
		}
		return new GDLatLngBounds(builder.build());
	}
	
	@Override
	public XLatLngBoundsInterface createXLatLngBounds(XLatLng southwest,
			XLatLng northeast) {
		return new GDLatLngBounds(new LatLngBounds(GDMap.toLatLng(southwest), GDMap.toLatLng(northeast)));
	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.gd_map;
	}
	
	@Override
	public int getFragmentLayoutMapId(){
		return R.id.gdMap;
	}

	@Override
	public String getFragmentClass() {
		return "com.amap.api.maps.SupportMapFragment";
	}

	/**
	 * Writes a static AMap field, so the path applies process-wide rather than to a single map.
	 */
	@Override
	public void setOfflineDataPath(String path) {
		MapsInitializer.sdcardDir = path;
	}
}
