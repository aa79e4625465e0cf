/*
 * Receives start, end and error-code notifications from a VideoEngine recording.
 */
package com.garbenor.camera.video;

public interface VideoRecoderListener {

	public void onRecordStart(VideoEngine recorder);
	public void onRecordEnd(VideoEngine recorder);
	public void onRecordError(VideoEngine recorder,int error);
}
