package com.garbenor.utils;

/** The loudness of 16-bit little-endian PCM, 0..100. */
public class VolumeUtil {
	public static int computeVolume(byte[] pcm, int length) {
		int n = length / 2;
		if (n == 0) {
			return 0;
		}
		double sum = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += (double) s * s;
		}
		double rms = Math.sqrt(sum / n);
		if (rms < 1) {
			return 0;
		}
		double db = 20 * Math.log10(rms / 32768.0) + 90;
		return (int) Math.max(0, Math.min(100, db * 100 / 90));
	}
}
