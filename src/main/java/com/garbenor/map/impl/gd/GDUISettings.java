/*
 * The AMap controls and gestures.
 */
package com.garbenor.map.impl.gd;

import com.amap.api.maps.UiSettings;
import com.garbenor.map.XUISettings;

public class GDUISettings implements XUISettings {

	final UiSettings mSettings;

	public GDUISettings(UiSettings settings) {
		mSettings = settings;
	}

	@Override
	public void setZoomControlsEnabled(boolean enabled) {
		mSettings.setZoomControlsEnabled(enabled);
	}

	@Override
	public void setMyLocationButtonEnabled(boolean enabled) {
		mSettings.setMyLocationButtonEnabled(enabled);
	}

	@Override
	public void setScaleControlsEnabled(boolean enabled) {
		mSettings.setScaleControlsEnabled(enabled);
	}

	@Override
	public void setCompassEnabled(boolean enabled) {
		mSettings.setCompassEnabled(enabled);
	}

	@Override
	public void setRotateGesturesEnabled(boolean enabled) {
		mSettings.setRotateGesturesEnabled(enabled);
	}

	@Override
	public void setTiltGesturesEnabled(boolean enabled) {
		mSettings.setTiltGesturesEnabled(enabled);
	}

	@Override
	public void setZoomGesturesEnabled(boolean enabled) {
		mSettings.setZoomGesturesEnabled(enabled);
	}

	@Override
	public void setScrollGesturesEnabled(boolean enabled) {
		mSettings.setScrollGesturesEnabled(enabled);
	}

	@Override
	public void setAllGesturesEnabled(boolean enabled) {
		mSettings.setAllGesturesEnabled(enabled);
	}
}
