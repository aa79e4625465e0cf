/*
 * Callback interface that passes a Camera object through onCameraPerpared.
 */
package com.garbenor.camera;

import android.hardware.Camera;

public interface XCameraPerparedListener {
	
	public void onCameraPerpared(Camera camera);
}
