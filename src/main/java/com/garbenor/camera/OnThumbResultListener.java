/*
 * Told the thumbnail and file of a picture or video just taken (bitmap null for a video).
 */
package com.garbenor.camera;

import android.graphics.Bitmap;

public interface OnThumbResultListener {
	void onThumbResult(Bitmap bitmap, String filePath);
}
