/*
 * Reads every image in external MediaStore storage, newest modification first, and turns each row
 * into a ShowBean. A null context returns null, and so does a null cursor, instead of an empty
 * list.
 */
package cn.velvirio.sc_uni_app.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import cn.velvirio.sc_uni_app.vo.ShowBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片数据提供者
 */
public class ImgProvider {
    private Context mContext;

    public ImgProvider(Context mContext) {
        this.mContext = mContext;
    }

    public List<ShowBean> getList(int limint,int offset) {
        Log.d("ImgProvider", "getList limint=" + limint + ",offset=" + offset);
        List<ShowBean> list =null;
        if (mContext == null) {
            return null;
        }

        // No projection or selection is passed, so all columns of all images are read in one pass.
        Cursor cursor = MediaStore.Images.Media.query(
                mContext.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "date_modified desc ");

        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // _ID:主键
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

                // DATA:文件路径
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                // MIME_TYPE:文件的MIME类型
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));

                // SIZE:文件大小
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));

                // Uses the directory holding the file: for /sdcard/DCIM/Camera/a.jpg the
                // name kept is Camera.
                File parentFile = new File(path).getParentFile();
                String parentFileName = parentFile.getName();
                // Type 0 marks an image. The size is passed and the date slot is 0, which is the
                // reverse of what the video provider does.
                list.add(new ShowBean(0, path, parentFileName, null,size,0,0));
            }
            cursor.close();
        }
        return list;
    }
}
