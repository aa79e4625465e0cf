/*
 * Stores each customer's collected service items in the table_app_collect table and reads them
 * back. One shared instance, built through a lazy holder, works through the helper inherited from
 * the base class. A write replaces the whole list for one customer id, while a read runs on the
 * RxJava io scheduler and emits a single list. Each method leaves the helper's shared database
 * open for other threads.
 */
package com.caldanor.icity.busi_msb_banshi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.caldanor.icity.busi_msb_banshi.model.ServiceBean;
import com.caldanor.icity.ib.ICityDbOperate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CollectDbOperate extends ICityDbOperate {
    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's
     * class-initialisation guarantee makes that one-time creation thread-safe without locking.
     */
    private static class LAZY_INSTANCE{
        public static CollectDbOperate iCityDbOperate = new CollectDbOperate();
    }

    public static CollectDbOperate getInstance() {
        return LAZY_INSTANCE.iCityDbOperate;
    }

    @Override
    public void initDb(Context context) {
        super.initDb(context);
    }

    @Override
    public void deleteData(String id) {
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        db.delete("table_app_collect", "custid=?", new String[]{id});
    }

    /**
     * Replaces the stored collection for custid: existing rows are deleted first, then the items
     * are inserted in list order. An empty list leaves the customer with no rows. For example, a
     * customer with 5 stored rows and a new list of 3 ends with exactly those 3.
     */
    public void insertData(String custid, List<ServiceBean.SquareItemBean> list) {
        SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
        db.beginTransaction();
        // One compiled statement is reused for every item. The sixteen placeholders follow the
        // column list in order, and all of them are rebound for each item, so no value carries
        // over from the previous row.
        SQLiteStatement statement = db.compileStatement("insert into table_app_collect ( cityCode,type,id,name,code,level,gotoUrl,description,isShowTopTitle,appType,security,hintJson,levelJson,tip,imgUrl,custid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        try {
            db.delete("table_app_collect", "custid=?", new String[]{custid});
            for (ServiceBean.SquareItemBean item : list){
                insertEveryData(statement,custid, item);
                statement.executeInsert();
            }
            // Only marking success commits. If any bind or insert throws, endTransaction in the
            // finally block rolls back every insert from this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * bindString rejects null. Every string field except hintJson, levelJson and tip, which fall
     * back to an empty string, must therefore be non-null. custid fills slot 16 so that rows can
     * be queried per customer.
     */
    private void insertEveryData(SQLiteStatement bindStatemnt,String custid,ServiceBean.SquareItemBean item){
        bindStatemnt.bindString(1, item.cityCode);
        bindStatemnt.bindString(2, item.type);
        bindStatemnt.bindLong(3, item.id);
        bindStatemnt.bindString(4, item.name);
        bindStatemnt.bindString(5, item.code);
        bindStatemnt.bindLong(6, item.level);
        bindStatemnt.bindString(7, item.gotoUrl);
        bindStatemnt.bindString(8, item.description);
        bindStatemnt.bindString(9, item.isShowTopTitle);
        bindStatemnt.bindString(10, item.appType);
        bindStatemnt.bindString(11, item.security);
        bindStatemnt.bindString(12, TextUtils.isEmpty(item.hintJson)?"":item.hintJson);
        bindStatemnt.bindString(13, TextUtils.isEmpty(item.levelJson)?"":item.levelJson);
        bindStatemnt.bindString(14, !TextUtils.isEmpty(item.tip)?item.tip : "");
        bindStatemnt.bindString(15, item.imgUrl);
        bindStatemnt.bindString(16, custid);
    }

    /**
     * Builds a cold Observable: nothing is read until subscription, and then the query runs on an
     * io thread. It emits exactly one list, empty when the customer has no rows, and then
     * completes.
     */
    public Observable<List<ServiceBean.SquareItemBean>> query(final String custid) {
        return Observable.create(new ObservableOnSubscribe<List<ServiceBean.SquareItemBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ServiceBean.SquareItemBean>> emitter) throws Exception {
                SQLiteDatabase db = mICityDbHelper.getWritableDatabase();
                Cursor c = db.query("table_app_collect", null, "custid=? ", new String[]{custid}, null, null, null);
                List<ServiceBean.SquareItemBean> result = new ArrayList<>();
                // When moveToFirst is false there are no rows, so the else branch still emits the
                // empty list instead of completing without a value.
                if (c.moveToFirst()) {
                    do {
                        int id = c.getInt(c.getColumnIndex("id"));
                        String name = c.getString(c.getColumnIndex("name"));
                        String cityCode = c.getString(c.getColumnIndex("cityCode"));
                        String type = c.getString(c.getColumnIndex("type"));
                        String code = c.getString(c.getColumnIndex("code"));
                        int level = c.getInt(c.getColumnIndex("level"));
                        String imgUrl = c.getString(c.getColumnIndex("imgUrl"));
                        String gotoUrl = c.getString(c.getColumnIndex("gotoUrl"));
                        String description = c.getString(c.getColumnIndex("description"));
                        String isShowTopTitle = c.getString(c.getColumnIndex("isShowTopTitle"));
                        String appType = c.getString(c.getColumnIndex("appType"));
                        String security = c.getString(c.getColumnIndex("security"));
                        String hintJson = c.getString(c.getColumnIndex("hintJson"));
                        String levelJson = c.getString(c.getColumnIndex("levelJson"));
                        String tip = c.getString(c.getColumnIndex("tip"));

                        // Only the stored columns are restored. Fields not kept in the table, such
                        // as icon, sequence or isCollection, stay at their defaults, and custid is
                        // not copied back.
                        ServiceBean.SquareItemBean square = new ServiceBean.SquareItemBean();
                        square.id = id;
                        square.name = name;
                        square.cityCode = cityCode;
                        square.type = type;
                        square.code = code;
                        square.level = level;
                        square.imgUrl = imgUrl;
                        square.gotoUrl = gotoUrl;
                        square.description = description;
                        square.isShowTopTitle = isShowTopTitle;
                        square.appType = appType;
                        square.security = security;
                        square.hintJson = hintJson;
                        square.levelJson = levelJson;
                        square.tip = tip;
                        result.add(square);
                    } while (c.moveToNext());
                    emitter.onNext(result);
                }else {
                    emitter.onNext(result);
                }
                c.close();
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
