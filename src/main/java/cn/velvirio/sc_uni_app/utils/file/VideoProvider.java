/*
 * Reads every video in external MediaStore storage, newest modification first, and builds a
 * ShowBean for each one. Before building it, a second query looks up a thumbnail path. The outer
 * cursor drives the loop, and each thumbnail lookup is a separate query keyed on that video's ID.
 * A null context or a null video cursor returns null instead of a list.
 */
package cn.velvirio.sc_uni_app.utils.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import cn.velvirio.sc_uni_app.vo.ShowBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频数据提供者
 */
public class VideoProvider {


    private Context mContext;

    public VideoProvider(Context mContext) {
        this.mContext = mContext;
    }

    public List<ShowBean> getList(int limint, int offset) {
        Log.d("VideoProvider", " getList 333 limint=" + limint + ",offset=" + offset);
        List<ShowBean> list =null;
        if (mContext == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();

        // Video rows are read through the Images.Media.query helper, which only queries the URI it
        // is given, so the video content URI decides which rows come back.
        Cursor  cursor = MediaStore.Images.Media.query(
                    resolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    "date_modified desc ");

        if (cursor != null) {
            list = new ArrayList<>();
            //视频id
            int videoId ;
            String mimeType;
            //路径
            String path;
            while (cursor.moveToNext()) {
                // _ID:主键
               videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                // MIME_TYPE:文件的MIME类型
               mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                // DATA:文件路径
               path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                //最后修改时间
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));

                //缩略图查询的列，低版本传null查询全部列
                String columnarray[] = null;
                String thumbPath = null;
                // Above API 28 only the ID and DATA columns are requested. On older versions the
                // null projection selects all columns, and DATA is among them.
                if (Build.VERSION.SDK_INT > 28) {
                    columnarray = new String[]{
                            //缩略图ID
                            MediaStore.Video.Thumbnails._ID,
                            //缩略图路径
                            MediaStore.Video.Thumbnails.DATA
                    };
                }
                try {
                    // Matches thumbnail rows whose VIDEO_ID equals this video's ID, for example
                    // VIDEO_ID=42. The first match, if there is one, supplies thumbPath.
                    Cursor thumbCursor = MediaStore.Images.Media.query(
                            resolver,
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            columnarray,
                            //查找videoId相同的缩略图
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId,
                            null,
                            MediaStore.Video.Thumbnails.VIDEO_ID + " ASC");
                    // thumbPath stays null when no thumbnail row exists or the query throws, and
                    // the video is still added to the list.
                    if (null != thumbCursor && thumbCursor.moveToFirst()) {
                        //获取对应的data字段名
                        thumbPath = thumbCursor.getString(
                                thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    if (null != thumbCursor) {
                        thumbCursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Like the image provider, this uses the immediate parent directory: for
                // /sdcard/Movies/clip.mp4 the name is Movies.
                File parentFile = new File(path).getParentFile();
                String parentFileName = parentFile.getName();
                // Type 1 marks a video. The size is passed as 0, and the modification time is
                // kept.
                list.add(new ShowBean(1, path, parentFileName, thumbPath,0,0,date_modified));
            }
            cursor.close();
        }

        return list;
    }
}
