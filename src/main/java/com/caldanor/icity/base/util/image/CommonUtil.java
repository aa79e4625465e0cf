package com.caldanor.icity.base.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.caldanor.icity.base.util.LogProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片保存
 */
public class CommonUtil {

    private static final CommonUtil INSTANCE = new CommonUtil();

    public static CommonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 保存到图片目录并通知媒体库，扫描完成后回调
     */
    public void saveBmp2Gallery(Context context, Bitmap bitmap, ISavePic callback) {
        if (bitmap == null) {
            return;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "icity_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogProxy.e("CommonUtil", "saveBmp2Gallery", e);
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"},
                (path, uri) -> {
                    if (callback != null) {
                        callback.onScanCompleted();
                    }
                });
    }
}
