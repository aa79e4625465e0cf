/*
 * A plug-in of a CameraService: attached once the service exists, told when it is destroyed.
 */
package com.garbenor.camera;

public interface CameraServicePlugin<T extends CameraService> extends CameraBasePlugin {
	void onAttachService(T service);

	void onServiceDestory();
}
