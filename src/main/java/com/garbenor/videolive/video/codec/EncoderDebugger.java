/*
 * Finds the colour format the AVC (H.264) encoder takes for a size, from the platform's codec list.
 */
package com.garbenor.videolive.video.codec;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class EncoderDebugger {

	private final int mColorFormat;

	private EncoderDebugger(int colorFormat) {
		mColorFormat = colorFormat;
	}

	public static EncoderDebugger debug(Context context, int width, int height) {
		try {
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
				if (!info.isEncoder()) {
					continue;
				}
				for (String type : info.getSupportedTypes()) {
					if ("video/avc".equalsIgnoreCase(type)) {
						for (int f : info.getCapabilitiesForType(type).colorFormats) {
							if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
									|| f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
								return new EncoderDebugger(f);
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// no codec list
		}
		return new EncoderDebugger(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
	}

	public int getEncoderColorFormat() {
		return mColorFormat;
	}
}
