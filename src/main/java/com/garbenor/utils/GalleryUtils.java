/*
 * Helpers of the gallery screens: how they were opened (pick/crop intents), date texts, playing
 * a video, media types.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

public class GalleryUtils {

	public static boolean isPickIntent(Activity a) {
		String action = a.getIntent().getAction();
		return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
	}

	private static String type(Activity a) {
		String t = a.getIntent().getType();
		return t == null ? "" : t;
	}

	public static boolean isPickImage(Activity a) {
		return isPickIntent(a) && type(a).startsWith("image");
	}

	public static boolean isPickVideo(Activity a) {
		return isPickIntent(a) && type(a).startsWith("video");
	}

	public static boolean isCropIntent(Activity a) {
		return "true".equals(a.getIntent().getStringExtra("crop"));
	}

	public static String formatYMdHm(long seconds) {
		return DateFormatUtils.format(seconds, DateFormatUtils.getBarsYMdHm());
	}

	/** The last millisecond of the day of time. */
	public static long getDayLastMillis(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	public static void setImageTextTitle(TextView title, TextView subTitle, long seconds) {
		title.setText(DateFormatUtils.format(seconds, DateFormatUtils.getYMd()));
		subTitle.setText(DateFormatUtils.format(seconds, DateFormatUtils.getHm()));
	}

	/** Keeps the screen on and shows the window over the lock screen. */
	public static void requestLockWindow(Activity a) {
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	public static void playVideo(Context c, String path) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(FileUriPermissionCompat.adaptUriAndGrantPermission(c, i, new File(path)), "video/*");
		c.startActivity(i);
	}

	public static String getRealPathFromUri(Context c, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = c.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// not a media store uri
		}
		return null;
	}

	/** The mime type of a file by its extension (any type when unknown). */
	public static String getMediaType(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String t = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return t == null ? "*/*" : t;
	}
}
