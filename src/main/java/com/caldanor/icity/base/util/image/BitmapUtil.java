package com.caldanor.icity.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.caldanor.icity.base.util.FileUtils;
import com.caldanor.icity.base.util.LogProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getImageAbsolutePath(context, uri);
    }

    /**
     * 照片的旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            LogProxy.e("BitmapUtil", "readPictureDegree", e);
            return 0;
        }
    }

    public static String file2Base64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            LogProxy.e("BitmapUtil", "file2Base64", e);
            return null;
        }
    }

    /**
     * 可带 data:image/...;base64, 前缀
     */
    public static Bitmap decodeBitmapFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        int comma = base64.indexOf(',');
        String data = base64.startsWith("data:") && comma > 0 ? base64.substring(comma + 1) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            LogProxy.e("BitmapUtil", "decodeBitmapFromBase64", e);
            return null;
        }
    }
}
