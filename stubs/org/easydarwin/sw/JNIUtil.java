/*
 * Stand-in for EasyPusher (RTSP pusher, native library): in-place rotation of YUV planes,
 * done here in Java.
 */
package org.easydarwin.sw;

public class JNIUtil {

	/** Rotates the width x height bytes at offset by degree (90, 180, 270) in place. */
	public static void rotateMatrix(byte[] src, int offset, int width, int height, int degree) {
		if (degree % 360 == 0) {
			return;
		}
		byte[] tmp = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				byte v = src[offset + y * width + x];
				int i;
				if (degree == 90) {
					i = x * height + (height - 1 - y);
				} else if (degree == 180) {
					i = (height - 1 - y) * width + (width - 1 - x);
				} else {
					i = (width - 1 - x) * height + y;
				}
				tmp[i] = v;
			}
		}
		System.arraycopy(tmp, 0, src, offset, tmp.length);
	}

	/** As rotateMatrix for interleaved byte pairs (the UV plane of NV21). */
	public static void rotateShortMatrix(byte[] src, int offset, int width, int height, int degree) {
		if (degree % 360 == 0) {
			return;
		}
		byte[] tmp = new byte[width * height * 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int s = offset + (y * width + x) * 2;
				int i;
				if (degree == 90) {
					i = x * height + (height - 1 - y);
				} else if (degree == 180) {
					i = (height - 1 - y) * width + (width - 1 - x);
				} else {
					i = (width - 1 - x) * height + y;
				}
				tmp[i * 2] = src[s];
				tmp[i * 2 + 1] = src[s + 1];
			}
		}
		System.arraycopy(tmp, 0, src, offset, tmp.length);
	}
}
