/*
 * Told when the shared camera opens, closes or fails.
 */
package com.garbenor.camera;

import android.hardware.Camera;

public interface XCameraListener {
	void onCameraOpend(Camera camera);

	void onCameraClose();

	void onCameraError(int error);
}
