/*
 * Stand-in for AMap 3D map SDK (com.amap.api:3dmap): a marker image (a bitmap).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getWidth() {
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}
}
