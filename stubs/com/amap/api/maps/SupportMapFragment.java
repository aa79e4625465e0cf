/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): the fragment that shows an AMap (a plain view here; the map is
 * drawn by no native engine) and tells the map loaded once its view exists.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

	private AMap mMap;

	public AMap getMap() {
		if (mMap == null) {
			mMap = new AMap();
		}
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapsInitializer.initialize(inflater.getContext());
		final FrameLayout view = new FrameLayout(inflater.getContext());
		getMap().attachView(view);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				getMap().notifyLoaded();
			}
		});
		return view;
	}
}
