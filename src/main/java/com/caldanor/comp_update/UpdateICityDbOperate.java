/*
 * Stores APK download records in table_apk_download_info, keyed by FileInfo id, using the database
 * helper inherited from ICityDbOperate. Each record holds the url, file path, size and downloaded
 * position. saveFileInfo inserts or updates after an existence check. queryFileInfo rebuilds a
 * record and removes it when its file is gone from disk. One shared instance is kept in
 * LAZY_INSTANCE.
 */
package com.caldanor.comp_update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.icity.ib.ICityDbOperate;

import java.io.File;

public class UpdateICityDbOperate extends ICityDbOperate {

    /**
     * The holder class is initialised on first access, so the single instance is created the first
     * time getInstance is called.
     */
    public static UpdateICityDbOperate getInstance(){
        return LAZY_INSTANCE.iCityDbOperate;
    }

    @Override
    public void initDb(Context context) {
        super.initDb(context);
    }

    public  void saveFileInfo(FileInfo fileInfo){
        if(fileInfo==null){
            return;
        }

        ContentValues cv=new ContentValues();
        cv.put("id",fileInfo.getId());
        cv.put("url",fileInfo.getUrl());
        cv.put("filePath",fileInfo.getFilePath());
        cv.put("size",fileInfo.getSize());
        cv.put("downloadLocation",fileInfo.getDownloadLocation());
        SQLiteDatabase db=mICityDbHelper.getWritableDatabase();
        // The existence check and the write are separate statements, so the choice between update
        // and insert rests on what hasFileInfo saw just before.
        if (hasFileInfo(fileInfo.getId())){
            db.update("table_apk_download_info",cv,"id=?",new String[]{fileInfo.getId()});
        }else {
            db.insert("table_apk_download_info",null,cv);
        }
    }




    public  FileInfo queryFileInfo(String id) {
        FileInfo fileInfo = null;
        SQLiteDatabase sdb = mICityDbHelper.getReadableDatabase();
        Cursor cursor = sdb.query("table_apk_download_info", null, "id=?", new String[]{id},
                null, null, null);
        // If several rows share the id, each pass overwrites fileInfo and the last row wins; with
        // no rows the method returns null.
        while (cursor.moveToNext()) {
            fileInfo = new FileInfo();
            fileInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
            fileInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            fileInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
            fileInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
            fileInfo.setDownloadLocation(cursor.getLong(cursor.getColumnIndex("downloadLocation")));


            //判断是否存在
            File file=new File(fileInfo.getFilePath());
            // A record whose file has been deleted is removed and null is returned, so callers see
            // it the same as having no record.
            if (!file.exists()){
                cursor.close();
                delFileInfo(id);
                return null;
            }
        }
        cursor.close();
        return fileInfo;
    }

    /**
     * 判断该fileInfo是否已经存在数据库
     */
    private boolean hasFileInfo(String fileId) {
        SQLiteDatabase sdb= mICityDbHelper.getReadableDatabase();
        Cursor cursor = sdb.query("table_apk_download_info", null, "id=?", new String[]{fileId},
                null, null, null);
        // moveToNext returns true exactly when the query matched at least one row.
        boolean isHasFile= cursor.moveToNext();
        cursor.close();
        return isHasFile;
    }


    public void delFileInfo(String fileId){
        if (hasFileInfo(fileId)){
            SQLiteDatabase db=mICityDbHelper.getWritableDatabase();
            db.delete("table_apk_download_info",  "id=?", new String[]{fileId});
        }
    }
    public static class LAZY_INSTANCE{
        static UpdateICityDbOperate iCityDbOperate=new UpdateICityDbOperate();
    }

}
