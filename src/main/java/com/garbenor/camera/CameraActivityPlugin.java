/*
 * Callbacks that CameraBaseActivity sends to each registered plugin when the camera opens or
 * closes.
 */
package com.garbenor.camera;

import com.garbenor.core.ActivityBasePlugin;

public interface CameraActivityPlugin extends ActivityBasePlugin{
	
	public void onCameraOpend(XCamera camera);
	
	public void onCameraClosed();
	
}
