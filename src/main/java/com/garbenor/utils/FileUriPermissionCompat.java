package com.garbenor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** The uri to hand a file to another app with, granting that app read access. */
public class FileUriPermissionCompat {

	public static Uri adaptUriAndGrantPermission(Context context, Intent intent, File file) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return Uri.fromFile(file);
	}
}
