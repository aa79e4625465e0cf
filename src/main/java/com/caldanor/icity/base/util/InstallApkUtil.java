package com.caldanor.icity.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 安装下载好的 APK
 */
public class InstallApkUtil {

    public static final String AUTHORITY = "com.caldanor.icity.dazhousc.fileProvider";

    public static void install(Activity activity, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            LogProxy.w("InstallApkUtil", "apk not found: " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
