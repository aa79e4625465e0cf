/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): the map's controls and gestures (kept as settings).
 */
package com.amap.api.maps;

public final class UiSettings {

	private int mLogoBottomMargin;
	private boolean mZoomControls = true;
	private boolean mMyLocationButton;
	private boolean mScaleControls;
	private boolean mCompass;
	private boolean mRotateGestures = true;
	private boolean mTiltGestures = true;
	private boolean mZoomGestures = true;
	private boolean mScrollGestures = true;

	public void setLogoBottomMargin(int margin) {
		mLogoBottomMargin = margin;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		mScaleControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGestures;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGestures = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGestures;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mRotateGestures = mTiltGestures = mZoomGestures = mScrollGestures = enabled;
	}
}
