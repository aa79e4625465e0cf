/*
 * Marker images from resources, views and bitmaps, made by the map in use.
 */
package com.garbenor.map;

import android.graphics.Bitmap;
import android.view.View;

public class XBitmapDescriptorFactory {

	private static XBitmapDescriptorCreator creator() {
		return XMap.getMapCreator().createBitmapDescriptorCreator();
	}

	public static XBitmapDescriptor fromResource(int resId) {
		return creator().fromResource(resId);
	}

	public static XBitmapDescriptor fromView(View view) {
		return creator().fromView(view);
	}

	public static XBitmapDescriptor fromBitmap(Bitmap bitmap) {
		return creator().fromBitmap(bitmap);
	}
}
