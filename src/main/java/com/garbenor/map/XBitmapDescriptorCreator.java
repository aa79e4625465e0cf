/*
 * Makes marker images for the map in use.
 */
package com.garbenor.map;

import android.graphics.Bitmap;
import android.view.View;

public interface XBitmapDescriptorCreator {
	XBitmapDescriptor fromResource(int resId);

	XBitmapDescriptor fromView(View view);

	XBitmapDescriptor fromBitmap(Bitmap bitmap);
}
