/*
 * Second OpenGL preview view (newer devices). As GLCameraView, it shows the preview as a
 * TextureView with the same surface callbacks.
 */
package com.garbenor.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

public class GLCameraView2 extends ExTextureView {

	public GLCameraView2(Context context) {
		super(context);
	}

	public GLCameraView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
