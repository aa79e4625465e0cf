/*
 * Told the thumbnail and file of a picture or video just taken (bitmap null for a video).
 */
package com.garbenor.camera;

import android.graphics.Bitmap;

public interface OnThumbResultListener {
	/** true: the thumbnail was taken. */
	boolean onThumbResult(Bitmap bitmap, String filePath);

	void setThumb(Bitmap bitmap, String filePath);
}
