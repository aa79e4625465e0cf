/*
 * Callback contract for the audio encoders: the output format once, for track setup, then each
 * encoded buffer, which is reused afterwards.
 */
package com.garbenor.videolive.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface AudioCodecListenner {
	
	/**添加轨道*/
	public void addTrack(MediaFormat format);
	
	/**该方法会被频繁调用，可做数据上传。buffer会被循环使用，上传时必须确保内存已复制到其它地方*/
	public void pumpStream(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);
}
