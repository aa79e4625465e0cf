/*
 * Stand-in for the zxing-android module's CameraManager (not served): holds the camera the capture
 * screen opened. A device stand-in: it opens android.hardware.Camera when the device has one.
 */
package com.google.zxing.client.android.camera;

import android.hardware.Camera;

public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();
    private Camera camera;

    public static CameraManager get() {
        return INSTANCE;
    }

    /** The camera the capture screen has open, wrapped as the module hands it out. */
    public static OpenCamera getCamera() {
        return new OpenCamera(INSTANCE.camera);
    }

    public static class OpenCamera {
        private final Camera camera;

        OpenCamera(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }
    }

    public synchronized void openDriver() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
