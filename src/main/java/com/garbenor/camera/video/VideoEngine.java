/*
 * Contract for a camera video recording plugin: attach a camera and rotation, start, stop or split
 * recordings into new files, report the current file and start time, and notify registered
 * listeners.
 */
package com.garbenor.camera.video;

import android.hardware.Camera;

import com.garbenor.camera.CameraBasePlugin;

public interface VideoEngine extends CameraBasePlugin{

	public void release();
	public void addVideoRecoderListener(VideoRecoderListener l);
	public void removeVideoRecoderListener(VideoRecoderListener l);
	public void setCamera(Camera camera);
	public void setRotation(int rotation);
	
	public boolean clipVideo();
	public boolean isVideoRecording();
	public boolean startVideo(String file);
	public boolean stopVideo();
	
	public String getVideoFile();
	public long getVideoStartTime();
}
