/*
 * Preview view of devices that draw the camera through OpenGL. No GL renderer runs here: it shows
 * the preview as a TextureView (ExTextureView) with the same surface callbacks.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class GLCameraView extends ExTextureView {

	public GLCameraView(Context context) {
		super(context);
	}

	public GLCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
