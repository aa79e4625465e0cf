/*
 * Recorder helpers: rotation of NV21 (YUV 4:2:0 semi-planar) frames, MediaStore entries and
 * media-scanner broadcasts for new files, and the recorder's two dialogs (no network, a retry tip).
 */
package com.garbenor.videolive.video.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garbenor.camera.CameraUtil;
import com.garbenor.video.R;
import com.tencent.qcloud.suixinbo.XDialog;

import java.io.File;

public class VideoLiveUtil {

	/** src (width x height NV21) turned 90 degrees clockwise into dst (height x width). */
	public static void rotateYUV420spDegree90(byte[] dst, byte[] src, int width, int height) {
		int i = 0;
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				dst[i++] = src[y * width + x];
			}
		}
		int frame = width * height;
		i = frame;
		for (int x = 0; x < width; x += 2) {
			for (int y = height / 2 - 1; y >= 0; y--) {
				dst[i++] = src[frame + y * width + x];
				dst[i++] = src[frame + y * width + x + 1];
			}
		}
	}

	/** src (width x height NV21) turned 90 degrees counter-clockwise into dst (height x width). */
	public static void YUV420spRotateNegative90(byte[] dst, byte[] src, int width, int height) {
		int i = 0;
		for (int x = width - 1; x >= 0; x--) {
			for (int y = 0; y < height; y++) {
				dst[i++] = src[y * width + x];
			}
		}
		int frame = width * height;
		i = frame;
		for (int x = width - 2; x >= 0; x -= 2) {
			for (int y = 0; y < height / 2; y++) {
				dst[i++] = src[frame + y * width + x];
				dst[i++] = src[frame + y * width + x + 1];
			}
		}
	}

	/** src (width x height NV21) turned 180 degrees into dst. */
	public static void rotateYUVsp420Degree180(byte[] dst, byte[] src, int width, int height) {
		int frame = width * height;
		for (int i = 0; i < frame; i++) {
			dst[i] = src[frame - 1 - i];
		}
		int uv = frame / 2;
		for (int i = 0; i < uv; i += 2) {
			dst[frame + i] = src[frame + uv - 2 - i];
			dst[frame + i + 1] = src[frame + uv - 1 - i];
		}
	}

	public static Uri insertImageToMediaStore(Context context, File file, int rotation) {
		return CameraUtil.insertImageToMediaStore(context, file, rotation);
	}

	public static Uri insertVideoToMediaStore(Context context, File file) {
		return CameraUtil.insertVideoToMediaStore(context, file.getAbsolutePath());
	}

	/** Asks the media scanner to look at a file or folder. */
	public static void sendBroadcastScan(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static Dialog createNetNotWork(Activity activity) {
		XDialog dialog = new XDialog(activity);
		dialog.setMessage(R.string.video_net_not_work);
		dialog.setPositiveButton(activity.getString(R.string.ok), null);
		return dialog;
	}

	/** A tip with retry (yes) and cancel (no). */
	public static Dialog showCustomTip(Activity activity, int resId, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		XDialog dialog = new XDialog(activity);
		dialog.setMessage(resId);
		dialog.setPositiveButton(activity.getString(R.string.video_retry), yes);
		dialog.setNegativeButton(activity.getString(R.string.cancel), no);
		dialog.setCancelable(false);
		return dialog;
	}
}
