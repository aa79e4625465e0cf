/*
 * Measures and clears the app's caches: the internal cache directory, its databases, the WebView
 * cache and the HTTP cache directory.
 */
package com.caldanor.comp_user_center;

import android.content.Context;

import com.caldanor.icity.base.app.BaseApplication;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {

    /** 清除 /data/data/包名/cache */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /** 清除 /data/data/包名/databases */
    public static void cleanDatabases(Context context) {
        File dbDir = context.getDatabasePath("x").getParentFile();
        deleteFilesByDirectory(dbDir);
    }

    /** 清除 WebView 缓存目录 */
    public static void cleanWebCache() {
        Context context = BaseApplication.getInstance();
        deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "app_webview"));
        deleteFilesByDirectory(context.getDir("webview", Context.MODE_PRIVATE));
    }

    /** 清除 OkHttp 缓存目录 */
    public static void cleanHttpCache() {
        Context context = BaseApplication.getInstance();
        deleteFilesByDirectory(new File(context.getCacheDir(), "http"));
    }

    /** 目录大小，格式化为 B/KB/MB/GB */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file == null ? null : file.listFiles();
        if (files == null) {
            return file != null && file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
