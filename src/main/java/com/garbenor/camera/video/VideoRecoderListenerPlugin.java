/*
 * Plugin form of the recording callbacks, pairing start, end and error notifications with
 * CameraBasePlugin.
 */
package com.garbenor.camera.video;

import com.garbenor.camera.CameraBasePlugin;

public interface VideoRecoderListenerPlugin extends CameraBasePlugin{

	public void onRecordStart(VideoEngine recorder);
	public void onRecordEnd(VideoEngine recorder);
	public void onRecordError(VideoEngine recorder,int error);
}
