/*
 * Image file helpers of the message SDK: copy a file, compress an image before it is sent.
 */
package velvirio.cn.message.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {

    private static final String TAG = "ImageFileUtils";
    /** Longest side of a compressed image. */
    private static final int MAX_SIDE = 1280;

    public static void copyFile(File source, File target, boolean overwrite) throws IOException {
        if (target.exists() && !overwrite) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Scales the image down to MAX_SIDE and rewrites it as JPEG of the given quality, on the
     * handler's thread, then sends the handler message 2 with the file and data.
     */
    public static void compressImage(final File file, final int quality, final Bundle data, final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                BitmapFactory.Options options = new BitmapFactory.Options();
                int side = Math.max(bounds.outWidth, bounds.outHeight);
                options.inSampleSize = 1;
                while (side / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap != null) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    } catch (IOException e) {
                        Log.e(TAG, "compressImage: " + e);
                    } finally {
                        bitmap.recycle();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = file;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }
}
