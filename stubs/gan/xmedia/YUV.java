/*
 * Stand-in for xmedia YUV (native library): YUV layout conversions, done here in Java.
 */
package gan.xmedia;

public class YUV {

	/** YV12 (Y, V, U planes) to NV21 (Y, interleaved VU) in place. */
	public static void YV12toNV21(byte[] data, int width, int height) {
		int ySize = width * height;
		int cSize = ySize / 4;
		byte[] vu = new byte[cSize * 2];
		for (int i = 0; i < cSize; i++) {
			vu[i * 2] = data[ySize + i];
			vu[i * 2 + 1] = data[ySize + cSize + i];
		}
		System.arraycopy(vu, 0, data, ySize, vu.length);
	}
}
