/*
 * Keeps the home module's local SQLite data in one shared instance that reuses the parent's
 * database helper. Weather and news JSON is cached per city, keyed by the city code read from the
 * stored user info, so writes and reads always target the current user's city. Read times of news
 * items are recorded by id. Collected apps for a customer are read back as item beans through an
 * RxJava Observable. Every method leaves the helper's shared database open for other threads.
 */
package com.caldanor.busi_home.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.busi_home.model.HomePageItemBean;
import com.caldanor.icity.base.mmkv.SpHelper;
import com.caldanor.icity.ib.ICityDbOperate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HomePageDbOperate extends ICityDbOperate {

    /**
     * Returns the one instance held by the nested holder class; the JVM creates it the first time
     * this method touches the holder, so no locking is needed.
     */
    public static HomePageDbOperate getInstance() {
        return LAZY_INSTANCE.iCityDbOperate;
    }

    private static class LAZY_INSTANCE {
        public static HomePageDbOperate iCityDbOperate = new HomePageDbOperate();
    }

    /**
     * Only delegates to the parent initialisation with the given context.
     */
    @Override
    public void initDb(Context cxt) {
        super.initDb(cxt);
    }

    /**
     * Stores the JSON string in the cache column of the given table for the current city. The
     * delete runs before the insert, so calling this twice for the same city leaves only the
     * second JSON.
     */
    public void weatherAndNewsInsert(String table, String json) {
        String cityCode = SpHelper.getInstance().getUserInfoBean().getCityCode();
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        //注意，天气和新闻的表每个城市只保留一条数据
        db.delete(table, " cityCode = ? ", new String[]{cityCode});
        ContentValues values = new ContentValues();
        values.put("cityCode", cityCode);
        values.put("cache", json);
        db.insert(table, null, values);
    }

    /**
     * Reads back the cached JSON for the current city from the given table. Only the first
     * matching row is read, and an empty string is returned when the city has no row, so callers
     * must treat an empty result as no cache.
     */
    public String weatherAndNewsQuery(String table) {
        String cityCode = SpHelper.getInstance().getUserInfoBean().getCityCode();
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        String resultJson = "";
        Cursor cursor = db.query(table, new String[]{"cache"}, "cityCode =  ?", new String[]{cityCode}, null, null, null);
        if (cursor.moveToFirst()) {
            resultJson = cursor.getString(cursor.getColumnIndex("cache"));
        }
        cursor.close();
        return resultJson;
    }

    /**
     * Records when news item id was read: any row matching that id is deleted before the new id
     * and time are inserted, both written as numbers straight into the SQL text.
     */
    public void insertOrUpdateData(int id, long time) {
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        db.delete("table_isread_news", "? = id", new String[]{id + ""});
        db.execSQL("INSERT INTO table_isread_news ( id,readTime ) VALUES ( " + id + " , " + time + " )");
    }

    /**
     * Builds a cold Observable that, on subscription, runs on the io scheduler, reads every
     * table_app_collect row for custid and maps each row to a HomePageItemBean. It always emits
     * exactly one list, which is empty when no rows match, then completes; an exception thrown
     * while reading reaches the subscriber as onError.
     */
    public Observable<List<HomePageItemBean>> query(final String custid) {
        return Observable.create(new ObservableOnSubscribe<List<HomePageItemBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HomePageItemBean>> emitter) throws Exception {
                List<HomePageItemBean> list;
                SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
                Cursor cursor = db.query("table_app_collect", null, "custid=? ", new String[]{custid}, null, null, null);
                list = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        cursor.getString(cursor.getColumnIndex("cityCode"));
                        String type = cursor.getString(cursor.getColumnIndex("type"));
                        String code = cursor.getString(cursor.getColumnIndex("code"));
                        int level = cursor.getInt(cursor.getColumnIndex("level"));
                        String imgUrl = cursor.getString(cursor.getColumnIndex("imgUrl"));
                        String gotoUrl = cursor.getString(cursor.getColumnIndex("gotoUrl"));
                        String description = cursor.getString(cursor.getColumnIndex("description"));
                        String isShowTopTitle = cursor.getString(cursor.getColumnIndex("isShowTopTitle"));
                        String appType = cursor.getString(cursor.getColumnIndex("appType"));
                        String security = cursor.getString(cursor.getColumnIndex("security"));
                        String hintJson = cursor.getString(cursor.getColumnIndex("hintJson"));
                        String levelJson = cursor.getString(cursor.getColumnIndex("levelJson"));
                        String tip = cursor.getString(cursor.getColumnIndex("tip"));
                        HomePageItemBean item = new HomePageItemBean();
                        item.id = id;
                        item.name = name;
                        // Maps the stored type string to AppType; "web" and any unknown value
                        // become APP, so a row stored as web reads back as APP.
                        switch (type) {
                            case "native":
                                item.type = HomePageItemBean.AppType.NATIVE;
                                break;
                            case "web":
                                item.type = HomePageItemBean.AppType.APP;
                                break;
                            case "app":
                                item.type = HomePageItemBean.AppType.APP;
                                break;
                            case "applet":
                                item.type = HomePageItemBean.AppType.WXAPPLET;
                                break;
                            case "news":
                                item.type = HomePageItemBean.AppType.NEWS;
                                break;
                            default:
                                item.type = HomePageItemBean.AppType.APP;
                                break;
                        }
                        item.code = code;
                        item.level = level;
                        item.imageUrl = imgUrl;
                        item.goToUrl = gotoUrl;
                        item.description = description;
                        item.isShowTopTitle = isShowTopTitle;
                        item.appType = appType;
                        item.security = security;
                        item.hintJson = hintJson;
                        item.levelJson = levelJson;
                        item.tip = tip;
                        list.add(item);
                    } while (cursor.moveToNext());
                    emitter.onNext(list);
                } else {
                    emitter.onNext(list);
                }
                cursor.close();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
