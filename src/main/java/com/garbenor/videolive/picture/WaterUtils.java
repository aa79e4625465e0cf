/*
 * Text of the video and picture watermark: the device user's number and name.
 */
package com.garbenor.videolive.picture;

import android.text.TextUtils;

import com.garbenor.waiqing.vediolive.VideoBaseApplication;

public class WaterUtils {

	/** "number name" of the logged-in recorder user (either may be missing). */
	public static String buildWaterString1() {
		String number = VideoBaseApplication.getUserNumber();
		String name = VideoBaseApplication.getUserName();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(number)) {
			sb.append(number);
		}
		if (!TextUtils.isEmpty(name)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(name);
		}
		return sb.toString();
	}
}
