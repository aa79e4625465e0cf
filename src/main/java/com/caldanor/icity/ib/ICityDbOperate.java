package com.caldanor.icity.ib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.icity.base.db.BaseDbHelper;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.base.bean.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 本地数据库（icity.db）操作：搜索历史、应用使用记录、H5 的键值存储
 */
public class ICityDbOperate {

    private static final Pattern TABLE_NAME = Pattern.compile("^[A-Za-z0-9_]{1,64}$");
    private static final int MAX_HISTORY = 10;

    protected static BaseDbHelper mICityDbHelper;

    public static ICityDbOperate getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final ICityDbOperate INSTANCE = new ICityDbOperate();
    }

    public void initDb(Context context) {
        synchronized (ICityDbOperate.class) {
            if (mICityDbHelper == null) {
                mICityDbHelper = new BaseDbHelper(context.getApplicationContext());
            }
        }
    }

    /**
     * 记一条搜索历史；同类同内容的旧记录先删掉
     */
    public void insertData(long time, String type, String content) {
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        db.delete(BaseDbHelper.TABLE_SEARCH_HISTORY, BaseDbHelper.TYPE + "=? AND " + BaseDbHelper.SEARCH_CONTENT + "=?",
                new String[]{type, content});
        ContentValues cv = new ContentValues();
        cv.put(BaseDbHelper.CREATE_TIME, time);
        cv.put(BaseDbHelper.TYPE, type);
        cv.put(BaseDbHelper.SEARCH_CONTENT, content);
        db.insert(BaseDbHelper.TABLE_SEARCH_HISTORY, null, cv);
    }

    /**
     * 某类搜索历史，新的在前，最多 10 条
     */
    public Observable<List<String>> searchHistoryQuery(String type) {
        return Observable.fromCallable(() -> {
            List<String> list = new ArrayList<>();
            try (Cursor c = mICityDbHelper.getReadableDatabase().query(BaseDbHelper.TABLE_SEARCH_HISTORY,
                    new String[]{BaseDbHelper.SEARCH_CONTENT}, BaseDbHelper.TYPE + "=?", new String[]{type},
                    null, null, BaseDbHelper.CREATE_TIME + " DESC", String.valueOf(MAX_HISTORY))) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            }
            return list;
        }).subscribeOn(Schedulers.io());
    }

    public void deleteData(String type) {
        mICityDbHelper.getWritableDatabase().delete(BaseDbHelper.TABLE_SEARCH_HISTORY, BaseDbHelper.TYPE + "=?", new String[]{type});
    }

    /**
     * 记一次应用打开（当前城市、当前用户）
     */
    public void AppHistoryInsert(int appId) {
        UserInfoBean user = SpHelper.getInstance().getUserInfoBean();
        ContentValues cv = new ContentValues();
        cv.put(BaseDbHelper.CREATE_TIME, System.currentTimeMillis());
        cv.put(BaseDbHelper.CITY_CODE, user.getCityCode());
        cv.put(BaseDbHelper.CUSTID, user.getCustId());
        cv.put(BaseDbHelper.APPID, appId);
        mICityDbHelper.getWritableDatabase().insert(BaseDbHelper.TABLE_APP_HISTORY, null, cv);
    }

    private static String checkTable(String table) {
        if (table == null || !TABLE_NAME.matcher(table).matches()) {
            throw new IllegalArgumentException("bad table name: " + table);
        }
        return table;
    }

    /**
     * H5 键值表（key, value, time）
     */
    public void createTable(String table) {
        mICityDbHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + checkTable(table)
                + " (_id integer primary key autoincrement, key TEXT UNIQUE, value TEXT, time TEXT)");
    }

    public String coreQuery(String table, String key, String column) {
        String col = "value".equals(column) || "time".equals(column) || "key".equals(column) ? column : "value";
        try (Cursor c = mICityDbHelper.getReadableDatabase().query(checkTable(table), new String[]{col},
                "key=?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public void coreInsertOrUpdateData(String table, String key, String value, String time) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        cv.put("time", time);
        mICityDbHelper.getWritableDatabase().insertWithOnConflict(checkTable(table), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void coreDeleteData(String table, String key) {
        mICityDbHelper.getWritableDatabase().delete(checkTable(table), "key=?", new String[]{key});
    }

    /**
     * 表里全部键值，[{key, value, time}]
     */
    public Observable<JSONArray> quareAllByName(String table) {
        return Observable.fromCallable(() -> {
            JSONArray array = new JSONArray();
            try (Cursor c = mICityDbHelper.getReadableDatabase().query(checkTable(table),
                    new String[]{"key", "value", "time"}, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject();
                    o.put("key", c.getString(0));
                    o.put("value", c.getString(1));
                    o.put("time", c.getString(2));
                    array.put(o);
                }
            }
            return array;
        }).subscribeOn(Schedulers.io());
    }
}
