package com.garbenor.core.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.garbenor.core.XApplication;

/** The "draw over other apps" permission: check it, or open the settings screen that grants it. */
public class PermissionUtil {

	public static boolean hasPermissionOverlays(Context context) {
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	public static void requestAlertWindowPermission() {
		Context c = XApplication.getApplication();
		Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + c.getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}
}
