/*
 * Paths of the camera's pictures and videos: DCIM/Camera on external storage, named by time.
 */
package com.garbenor.camera;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraFile {

	public static String generateCameraFilePath() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	public static String generateCameraTempFilePath() {
		File dir = new File(generateCameraFilePath(), ".temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator + formatFile(".jpg");
	}

	/** A file name of the current time with the given extension, e.g. 20240101_120000.jpg. */
	public static String formatFile(String ext) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ext;
	}

	public static String generatePictureFilePath() {
		return generateCameraFilePath() + "IMG_" + formatFile(".jpg");
	}

	public static String generatePictureFilePath(String dirName) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dirName);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator + "IMG_" + formatFile(".jpg");
	}

	public static String generateVideoFilePath() {
		return generateCameraFilePath() + "VID_" + formatFile(".mp4");
	}
}
