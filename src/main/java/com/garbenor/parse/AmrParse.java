/*
 * Reads an AMR-NB file ("#!AMR\n" header, then frames whose first byte carries the frame type):
 * counts its frames and gives its duration, one frame being 20 ms.
 */
package com.garbenor.parse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class AmrParse {

	private static final byte[] HEADER = "#!AMR\n".getBytes();

	/** Frame sizes in bytes after the one-byte frame header, by frame type (AMR-NB). */
	private static final int[] FRAME_BODY = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

	private static final int FRAME_MS = 20;

	/** Number of frames in the file, or -1 when it can't be read or is no AMR file. */
	public static int parseFrameCount(String path) {
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(path));
			byte[] head = new byte[HEADER.length];
			if (is.read(head) != HEADER.length) {
				return -1;
			}
			for (int i = 0; i < HEADER.length; ++i) {
				if (head[i] != HEADER[i]) {
					return -1;
				}
			}
			int count = 0;
			int b;
			while ((b = is.read()) != -1) {
				int body = FRAME_BODY[(b >> 3) & 0x0f];
				long skipped = 0;
				while (skipped < body) {
					long n = is.skip(body - skipped);
					if (n <= 0) {
						return count;
					}
					skipped += n;
				}
				++count;
			}
			return count;
		} catch (Exception e) {
			return -1;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Duration in milliseconds, 0 when the file can't be read. */
	public static long parseDuration(String path) {
		int count = parseFrameCount(path);
		return count > 0 ? (long) count * FRAME_MS : 0;
	}
}
