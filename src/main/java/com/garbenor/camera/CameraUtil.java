/*
 * Camera helpers: sizes ("1280x720"), display orientation, picture files (save, rotate, thumbnail,
 * EXIF rotation), MediaStore entries of new pictures and videos, and whether the screen was
 * opened to pick a picture or a video.
 */
package com.garbenor.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;

import com.garbenor.core.XApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CameraUtil {

	/** "1280x720" -> {1280, 720}. */
	public static int[] parseSize(String size) {
		String[] s = size.toLowerCase(Locale.US).split("x");
		return new int[] { Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()) };
	}

	/** Of the sizes with the ratio (width / height), the largest; null when none has it. */
	public static Camera.Size fixSize(double ratio, List<Camera.Size> sizes) {
		Camera.Size best = null;
		if (sizes != null) {
			for (Camera.Size s : sizes) {
				if (Math.abs((double) s.width / s.height - ratio) < 0.05
						&& (best == null || s.width * s.height > best.width * best.height)) {
					best = s;
				}
			}
		}
		return best;
	}

	public static void setViewEnable(View view, boolean enable) {
		if (view != null) {
			view.setEnabled(enable);
			view.setAlpha(enable ? 1f : 0.4f);
		}
	}

	public static boolean isPickImage(Activity activity) {
		return MediaStore.ACTION_IMAGE_CAPTURE.equals(activity.getIntent().getAction());
	}

	public static boolean isPickVideo(Activity activity) {
		return MediaStore.ACTION_VIDEO_CAPTURE.equals(activity.getIntent().getAction());
	}

	/** The display orientation that shows the camera upright on this screen. */
	public static int determineDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	public static void closeSilently(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/** Makes the file (and its folder) a recording or picture is about to be written to; true when it is there. */
	public static boolean isAvailableFile(String path) {
		return path != null && isAvailableFile(new File(path));
	}

	public static boolean isAvailableFile(File f) {
		try {
			f.getParentFile().mkdirs();
			return f.exists() || f.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}

	/** A picture or video file left empty by a failed save is deleted. */
	public static void checkEmptyFile(String path) {
		if (path != null) {
			File f = new File(path);
			if (f.exists() && f.length() == 0) {
				f.delete();
			}
		}
	}

	public static boolean saveBitmapToFile(String path, Bitmap bitmap, int quality) {
		FileOutputStream out = null;
		try {
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSilently(out);
		}
	}

	/** Writes JPEG data to path; degree[0] gets the rotation its EXIF data gives. */
	public static boolean addImage(byte[] jpeg, String path, int[] degree) {
		FileOutputStream out = null;
		try {
			new File(path).getParentFile().mkdirs();
			out = new FileOutputStream(path);
			out.write(jpeg);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeSilently(out);
		}
		if (degree != null && degree.length > 0) {
			degree[0] = getExifOrientation(path);
		}
		return true;
	}

	public static int getExifOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees == 0 || b == null) {
			return b;
		}
		Matrix m = new Matrix();
		m.setRotate(degrees, b.getWidth() / 2f, b.getHeight() / 2f);
		Bitmap r = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		if (r != b) {
			b.recycle();
		}
		return r;
	}

	/** A small (1/8 size) bitmap of JPEG data, turned by degrees. */
	public static Bitmap getPictureThumb(byte[] jpeg, int degrees) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 8;
		return rotate(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o), degrees);
	}

	public static Uri insertImageToMediaStore(String path, int degrees) {
		return insertImageToMediaStore(XApplication.getApplication(), new File(path), degrees);
	}

	public static Uri insertImageToMediaStore(Context context, File file, int degrees) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.TITLE, file.getName());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		v.put(MediaStore.Images.Media.ORIENTATION, degrees);
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.SIZE, file.length());
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/** Null when there is no file (an empty recording was deleted). */
	public static Uri insertVideoToMediaStore(Context context, String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Video.Media.TITLE, file.getName());
		v.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		v.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		v.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Video.Media.SIZE, file.length());
		return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
	}

	public static void deleteVideoToMiastore(Context context, String path) {
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?", new String[] { path });
	}

	/** Tells the gallery (and the media scanner) that new media were added. */
	public static void sendMediaAdded(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
	}

	/** 65000 -> "01:05"; with hours (or over an hour) "00:01:05". */
	public static String millisecondToTimeString(long millis, boolean showHours) {
		long seconds = millis / 1000;
		long h = seconds / 3600;
		long m = seconds / 60 % 60;
		long s = seconds % 60;
		if (showHours || h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
