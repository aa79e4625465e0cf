/*
 * Knows the preview sizes the front and back cameras support; asked once per process.
 */
package cn.jaldevel.sc_sip.recorder;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public class CameraManager {

	private static CameraManager instance;

	private List<Camera.Size> frontSizes;
	private List<Camera.Size> backSizes;

	private CameraManager() {
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			Camera camera = null;
			try {
				camera = Camera.open(i);
				List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontSizes = sizes;
				} else {
					backSizes = sizes;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (camera != null) {
					camera.release();
				}
			}
		}
	}

	public static synchronized CameraManager getCameraManagerInstance(Context context) {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public List<Camera.Size> getFrontCameraSizeList() {
		return frontSizes;
	}

	public List<Camera.Size> getBackCameraSizeList() {
		return backSizes;
	}
}
