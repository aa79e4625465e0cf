/*
 * An activity plug-in told when the camera service binds to and leaves its screen.
 */
package com.garbenor.camera;

import com.garbenor.core.ActivityBasePlugin;

public interface CameraServiceActivityPlugin extends ActivityBasePlugin {
	void onAttachService(CameraService service);

	void onDeathService(CameraService service);
}
