/*
 * Told of the life of a preview surface (a SurfaceTexture or SurfaceHolder).
 */
package com.garbenor.camera.ui;

public interface OnSurfaceCallBack {
	void onSurfaceCreated(Object surface);

	void onSurfaceChanged(Object surface, int width, int height);

	void onSurfaceDestroyed(Object surface);
}
