/*
 * YUV layout conversions of the preview pictures.
 */
package com.garbenor.videolive.video.preview;

public class Yuv {

	/** YV12 (Y, V, U planes) into NV21 (Y, interleaved VU). */
	public static void YV12toNV21(byte[] yv12, byte[] nv21, int width, int height) {
		int ySize = width * height;
		int cSize = ySize / 4;
		System.arraycopy(yv12, 0, nv21, 0, ySize);
		for (int i = 0; i < cSize; i++) {
			nv21[ySize + i * 2] = yv12[ySize + i];
			nv21[ySize + i * 2 + 1] = yv12[ySize + cSize + i];
		}
	}
}
