/*
 * Where the framework keeps its files: caches of downloaded urls, thumbnails, camera temp files.
 */
package com.garbenor.core;

import java.io.File;
import java.security.MessageDigest;

public class FilePaths {

	public static String getRootPath() {
		File dir = XApplication.getApplication().getExternalFilesDir(null);
		if (dir == null) {
			dir = XApplication.getApplication().getFilesDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	private static String dir(String name) {
		File f = new File(getRootPath() + name);
		f.mkdirs();
		return f.getAbsolutePath() + File.separator;
	}

	/** The file a downloaded url is cached in (name from the url's MD5, extension kept). */
	public static String getUrlFileCachePath(String url) {
		String ext = "";
		int dot = url.lastIndexOf('.');
		if (dot > url.lastIndexOf('/') && url.length() - dot <= 6) {
			ext = url.substring(dot);
		}
		return dir("urlcache") + md5(url) + ext;
	}

	public static String getThumbPath(String path) {
		return dir("thumb") + md5(path) + ".jpg";
	}

	public static String getCameraTempFolderPath() {
		return dir("camera");
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
