/*
 * A camera service plug-in told when recording or pushing starts or stops.
 */
package com.garbenor.camera;

public interface CameraRunChangedPlugin extends CameraBasePlugin {
	void onRunChanged(boolean running);
}
