/*
 * Opens the app's own greenDAO database (saved meetings, chat room choices) on first use and hands
 * out its session; destroy closes it at logout, and the next use opens it again.
 */
package cn.velvirio.sc_uni_app.dao;

import android.content.Context;

import velvirio.cn.sc_base.GreenDaoContext;

public class DBManager {
    public static final String DB_NAME = "sc_uni_app.db";

    private static volatile DBManager instance;
    private final Context context;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private DBManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DaoMaster.DevOpenHelper(new GreenDaoContext(context), DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void destroy() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
