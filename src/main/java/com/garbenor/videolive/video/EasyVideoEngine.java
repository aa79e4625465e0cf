/*
 * A local recorder fed with camera preview frames and encoded streams (the pusher's).
 */
package com.garbenor.videolive.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbenor.camera.video.VideoEngine;

import java.nio.ByteBuffer;

public interface EasyVideoEngine extends VideoEngine {
	void addTrack(MediaFormat mediaFormat, boolean audio);

	void recordBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean audio);

	void onPreviewFrame(int cameraId, byte[] data);
}
