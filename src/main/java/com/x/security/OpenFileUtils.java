/*
 * Intents that hand files and settings to other apps: view a file by its MIME type (from the
 * extension), install an APK, open this app's settings page, and tag a service command intent
 * with its action.
 */
package com.x.security;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.garbenor.core.Dex2C;

import java.io.File;

@Dex2C
public class OpenFileUtils {

	public static void setIntentAction(Intent intent, String action) {
		intent.setAction(action);
	}

	public static void openFile(Context context, String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		launchView(context, path, type == null ? "*/*" : type);
	}

	public static void launchView(Context context, String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(context, intent);
	}

	public static void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		start(context, intent);
	}

	public static void openSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		start(activity, intent);
	}

	private static void start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
