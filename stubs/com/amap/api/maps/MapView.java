/*
 * Stand-in for AMap 3D map SDK's MapView (com.amap.api:3dmap; its renderer is native): a plain view
 * that owns one AMap holding the map's items and camera. Nothing is rendered.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap mMap;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
			mMap.attachView(this);
		}
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
		getMap().notifyLoaded();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (mMap != null) {
			mMap.clear();
		}
	}
}
