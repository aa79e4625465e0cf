/*
 * Where the app puts pictures and videos it takes, how it shares a file with another app (a
 * content URI from the app's FileProvider, authority "<package>.scfileprovider"), and the file
 * path behind a shared content URI.
 */
package cn.velvirio.sc_uni_app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtil {

    private static File mediaDir(Context context, String sub) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, sub);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static File getPictureOutputFile(Context context) {
        return new File(mediaDir(context, "picture"), "IMG_" + stamp() + ".jpg");
    }

    public static File getVideoOutputDirFile(Context context) {
        return new File(mediaDir(context, "video"), "VID_" + stamp() + ".mp4");
    }

    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".scfileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /** The file path of a file: or media content URI, or null when none can be found. */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (i >= 0) return c.getString(i);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
