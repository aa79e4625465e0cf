/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a custom map style (style data from assets).
 */
package com.amap.api.maps.model;

public final class CustomMapStyleOptions {

	boolean enable;
	byte[] styleData;
	byte[] styleExtraData;

	public CustomMapStyleOptions setEnable(boolean enable) {
		this.enable = enable;
		return this;
	}

	public CustomMapStyleOptions setStyleData(byte[] data) {
		styleData = data;
		return this;
	}

	public CustomMapStyleOptions setStyleExtraData(byte[] data) {
		styleExtraData = data;
		return this;
	}
}
