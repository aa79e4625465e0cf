/*
 * Stand-in for EasyPusher (RTSP pusher, native library): probes the hardware encoder's
 * colour format for a size. Here it asks the platform's codec list for an AVC encoder.
 */
package org.easydarwin.hw;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class EncoderDebugger {

	public static class NV21Convertor {
		private final boolean mPlanar;

		NV21Convertor(boolean planar) {
			mPlanar = planar;
		}

		public boolean getPlanar() {
			return mPlanar;
		}
	}

	private final int mColorFormat;

	private EncoderDebugger(int colorFormat) {
		mColorFormat = colorFormat;
	}

	public static EncoderDebugger debug(Context context, int width, int height) {
		int format = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		try {
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if ("video/avc".equalsIgnoreCase(type)) {
						for (int f : info.getCapabilitiesForType(type).colorFormats) {
							if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
								return new EncoderDebugger(f);
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// no codec list: planar
		}
		return new EncoderDebugger(format);
	}

	public int getEncoderColorFormat() {
		return mColorFormat;
	}

	public NV21Convertor getNV21Convertor() {
		return new NV21Convertor(mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
	}
}
