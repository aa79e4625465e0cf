/*
 * A screen SurfaceTexture and its size, handed to the render thread.
 */
package org.pjsip.gles.event;

import android.graphics.SurfaceTexture;

public class SurfaceTextureEvent {
    private final SurfaceTexture surfaceTexture;
    private final int width;
    private final int height;

    public SurfaceTextureEvent(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
