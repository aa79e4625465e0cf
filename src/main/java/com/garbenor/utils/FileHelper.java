/*
 * File chores: existence, delete, copy, save bitmaps, make folders.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	/** Told when a bitmap could not be written (out of memory, say). */
	public interface OnBitmapErrorListener {
		boolean onBitmapError(String path);
	}

	private static OnBitmapErrorListener sOnBitmapErrorListener;

	public static void setOnBitmapErrorListener(OnBitmapErrorListener l) {
		sOnBitmapErrorListener = l;
	}

	public static boolean isFileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static void deleteFolder(String path) {
		File f = new File(path);
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				if (c.isDirectory()) {
					deleteFolder(c.getAbsolutePath());
				} else {
					c.delete();
				}
			}
		}
		f.delete();
	}

	public static boolean checkOrCreateDirectory(String filePath) {
		File parent = new File(filePath).getParentFile();
		return parent == null || parent.exists() || parent.mkdirs();
	}

	/** An output stream to path, its folders made first. */
	public static FileOutputStream createFileOutputStream(String path) throws FileNotFoundException {
		checkOrCreateDirectory(path);
		return new FileOutputStream(path);
	}

	public static boolean copyFile(String dest, String src) {
		try (InputStream is = new FileInputStream(src); OutputStream os = createFileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean saveBitmapToFile(String path, Bitmap bmp, int quality) {
		try (FileOutputStream os = createFileOutputStream(path)) {
			return bmp.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, os);
		} catch (IOException | OutOfMemoryError e) {
			if (sOnBitmapErrorListener != null) {
				sOnBitmapErrorListener.onBitmapError(path);
			}
			return false;
		}
	}

	/** True when path holds a decodable image. */
	public static boolean isBitmapFile(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		return o.outWidth > 0 && o.outHeight > 0;
	}

	/** A local path as a url ("file://..."); urls stay as they are. */
	public static String getUrl(String path) {
		if (path == null || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}
}
