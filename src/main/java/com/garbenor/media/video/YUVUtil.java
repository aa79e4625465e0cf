/*
 * YUV helpers of the watermark and preview pictures: ARGB pixels to YUV 4:2:0 (semi-planar UV,
 * planar, NV21 with VU) with the BT.601 integer formulas, and in-place rotation of an NV21 frame.
 */
package com.garbenor.media.video;

public class YUVUtil {

	private static int y(int r, int g, int b) {
		return clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
	}

	private static int u(int r, int g, int b) {
		return clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
	}

	private static int v(int r, int g, int b) {
		return clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}

	/** layout 0: UV interleaved, 1: VU interleaved, 2: U plane then V plane. */
	private static void rgb2Yuv(byte[] yuv, int[] rgb, int width, int height, int layout) {
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int c = rgb[j * width + i];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				yuv[j * width + i] = (byte) y(r, g, b);
				if (j % 2 == 0 && i % 2 == 0) {
					int k = (j / 2) * (width / 2) + i / 2;
					byte uu = (byte) u(r, g, b), vv = (byte) v(r, g, b);
					if (layout == 0) {
						yuv[frame + k * 2] = uu;
						yuv[frame + k * 2 + 1] = vv;
					} else if (layout == 1) {
						yuv[frame + k * 2] = vv;
						yuv[frame + k * 2 + 1] = uu;
					} else {
						yuv[frame + k] = uu;
						yuv[frame + frame / 4 + k] = vv;
					}
				}
			}
		}
	}

	public static void rgb2YUV420SP(byte[] yuv, int[] rgb, int width, int height) {
		rgb2Yuv(yuv, rgb, width, height, 0);
	}

	public static void rgb2NV21(byte[] yuv, int[] rgb, int width, int height) {
		rgb2Yuv(yuv, rgb, width, height, 1);
	}

	public static void rgb2YUV420(byte[] yuv, int[] rgb, int width, int height) {
		rgb2Yuv(yuv, rgb, width, height, 2);
	}

	/** Rotates an NV21 frame clockwise by rotation (90, 180, 270) in place. */
	public static void rotateNV21(byte[] data, int width, int height, int rotation) {
		int r = ((rotation % 360) + 360) % 360;
		if (r == 0) {
			return;
		}
		int frame = width * height;
		byte[] out = new byte[frame * 3 / 2];
		int ow = (r == 180) ? width : height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int[] p = turn(x, y, width, height, r);
				out[p[1] * ow + p[0]] = data[y * width + x];
			}
		}
		int cw = width / 2, ch = height / 2, ocw = ow / 2;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				int[] p = turn(x, y, cw, ch, r);
				int s = frame + (y * cw + x) * 2;
				int d = frame + (p[1] * ocw + p[0]) * 2;
				out[d] = data[s];
				out[d + 1] = data[s + 1];
			}
		}
		System.arraycopy(out, 0, data, 0, out.length);
	}

	private static int[] turn(int x, int y, int w, int h, int r) {
		if (r == 90) {
			return new int[] { h - 1 - y, x };
		} else if (r == 180) {
			return new int[] { w - 1 - x, h - 1 - y };
		}
		return new int[] { y, w - 1 - x };
	}
}
