/*
 * Told of the life of a preview SurfaceTexture.
 */
package com.garbenor.camera.ui;

import android.graphics.SurfaceTexture;

public interface OnSurfaceCallBack {
	void onSurfaceCreated(SurfaceTexture surface);

	void onSurfaceChanged(SurfaceTexture surface, int width, int height);

	void onSurfaceDestroyed(SurfaceTexture surface);
}
