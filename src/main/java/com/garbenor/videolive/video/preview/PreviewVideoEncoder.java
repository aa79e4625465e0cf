/*
 * Recording of camera preview frames (with watermark) and microphone to MP4: its kinds (a plain
 * recording or the local copy of a live push) and the listeners of its start, end and setup.
 */
package com.garbenor.videolive.video.preview;

import android.hardware.Camera;

public abstract class PreviewVideoEncoder {

	public abstract void setRotation(int rotation);

	/** What the recording is: a plain recording, or the local copy of a live push. */
	public enum DeviceNumType {
		Record, VideoBack
	}

	public interface PreviewVideoListener {
		void onPreviewVideoStart(PreviewVideoEncoder encoder);

		void onPreviewVideoEnd(PreviewVideoEncoder encoder, String path);
	}

	/** Told before recording starts, to set the camera up. */
	public interface OnPerpareVideoListener {
		void onPerpare(PreviewVideoEncoder encoder, Camera camera);
	}
}
