/*
 * A frame in the preview recorder's queues: data, kind, camera and time stamp.
 */
package com.garbenor.videolive.video.preview;

public class ByteArrayWrapter {
	public byte[] buffer;
	public int type;
	public int length;
	public long pts;
	public int cameraid;
}
