package com.caldanor.icity.ib.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.db.BaseDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * H5 应用的授权记录，按 cacheKey（应用地址+城市+用户的摘要）保存
 */
public class OauthDbHelper {
    static final String TABLE = "table_oauth";

    private static final OauthDbHelper INSTANCE = new OauthDbHelper();
    private BaseDbHelper helper;

    public static OauthDbHelper getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new BaseDbHelper(BaseApplication.getInstance());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, "
                + BaseDbHelper.CACHE_KEY + " TEXT UNIQUE, " + BaseDbHelper.OAUTH + " INTEGER, "
                + BaseDbHelper.NAME + " TEXT, " + BaseDbHelper.UPDATETIME + " TEXT)");
        return db;
    }

    public void saveOauth(String cacheKey, String name, boolean oauth) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDbHelper.CACHE_KEY, cacheKey);
        cv.put(BaseDbHelper.OAUTH, oauth ? 1 : 0);
        cv.put(BaseDbHelper.NAME, name);
        cv.put(BaseDbHelper.UPDATETIME, String.valueOf(System.currentTimeMillis()));
        db().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 1 已授权，0 未授权
     */
    public int getIsOauth(String cacheKey) {
        try (Cursor c = db().query(TABLE, new String[]{BaseDbHelper.OAUTH}, BaseDbHelper.CACHE_KEY + "=?",
                new String[]{cacheKey}, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void delByCacheKey(String cacheKey) {
        db().delete(TABLE, BaseDbHelper.CACHE_KEY + "=?", new String[]{cacheKey});
    }

    public Observable<JSONArray> quareAllOauth() {
        return Observable.fromCallable(() -> {
            JSONArray array = new JSONArray();
            try (Cursor c = db().query(TABLE, new String[]{BaseDbHelper.CACHE_KEY, BaseDbHelper.NAME, BaseDbHelper.UPDATETIME},
                    BaseDbHelper.OAUTH + "=1", null, null, null, BaseDbHelper.UPDATETIME + " DESC")) {
                while (c.moveToNext()) {
                    JSONObject o = new JSONObject();
                    o.put("cacheKey", c.getString(0));
                    o.put("name", c.getString(1));
                    o.put("updateTime", c.getString(2));
                    array.put(o);
                }
            }
            return array;
        }).subscribeOn(Schedulers.io());
    }
}
