/*
 * The live push picture sizes: the chosen size ("1280x720") and whether it is encoded in software.
 * Kept in the recorder's settings.
 */
package com.garbenor.videolive.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbenor.core.XApplication;

public class QualityManager {

	private static QualityManager sInstance;

	public static synchronized QualityManager getInstance() {
		if (sInstance == null) {
			sInstance = new QualityManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return XApplication.getApplication().getSharedPreferences("video_quality", Context.MODE_PRIVATE);
	}

	public String getQualityPiexl() {
		return prefs().getString("piexl", "1280x720");
	}

	/** The size of a quality ("high", "middle", "low", or a size itself), kept as the chosen one. */
	public String getQualityPiexl(String format) {
		String piexl;
		if ("low".equals(format)) {
			piexl = "352x288";
		} else if ("middle".equals(format)) {
			piexl = "640x480";
		} else if (format != null && format.contains("x")) {
			piexl = format;
		} else {
			piexl = "1280x720";
		}
		prefs().edit().putString("piexl", piexl).commit();
		return piexl;
	}

	/** Whether the size is encoded in software (sizes the hardware encoder refused). */
	public boolean isQualityPiexlSWCode(String piexl) {
		return prefs().getBoolean("sw_" + piexl, false);
	}
}
