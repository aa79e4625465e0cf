package com.caldanor.icity.base.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.caldanor.icity.base.app.BaseApplication;

import java.io.File;

/**
 * 应用文件目录
 */
public class FileUtils {

    private static File baseDir() {
        File dir = BaseApplication.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = BaseApplication.getInstance().getFilesDir();
        }
        return dir;
    }

    private static String dir(String name) {
        File dir = new File(baseDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 应用的外部存储根目录，以分隔符结尾
     */
    public static String getSDCardRoot() {
        return baseDir().getAbsolutePath() + File.separator;
    }

    public static String getAdImagePath() {
        return dir("ad");
    }

    public static String getCerPath() {
        return dir("cer");
    }

    public static String getTempPath() {
        return dir("temp");
    }

    public static File getCameraImg(String fileName) {
        return new File(dir("camera"), fileName);
    }

    public static File getFileByPath(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * 清除网络缓存目录
     */
    public static void deleteHttpCache() {
        delete(new File(BaseApplication.getInstance().getCacheDir(), "http"));
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Uri 对应的文件路径
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return query(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return query(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String query(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogProxy.e("FileUtils", "query", e);
        }
        return null;
    }
}
