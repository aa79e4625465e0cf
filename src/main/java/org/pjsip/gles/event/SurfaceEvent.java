/*
 * A screen Surface and its size, handed to the render thread.
 */
package org.pjsip.gles.event;

import android.view.Surface;

public class SurfaceEvent {
    private final Surface surface;
    private final int width;
    private final int height;

    public SurfaceEvent(Surface surface, int width, int height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    public Surface getSurface() {
        return surface;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
