/*
 * Keeps one shared SQLite database of phone information and opens a read-only DAO over it.
 * getInstance creates the single manager around the application context, and init runs on a new
 * thread: it copies the packaged database from assets to where the helper opens it (the
 * GreenDaoContext path), then opens a helper and a PhoneInfoDao over it. Callers must call init
 * before getPhoneInfoDao, and the DAO stays null until that thread has finished. closeConnection
 * and destroy release the helper and DAO; destroy also drops the context and the manager.
 */
package cn.velvirio.sc_uni_app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velvirio.sc_uni_app.utils.FileUtils;
import cn.velvirio.sc_uni_app.vo.BaseDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import velvirio.cn.sc_base.GreenDaoContext;

public class PhoneInfoDBManager {

    public static final String DB_NAME = "phone_info.db";
    private Context context;
    private volatile PhoneInfoDao phoneInfoDao;
    private SQLiteOpenHelper phoneInfoHelper;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private volatile static PhoneInfoDBManager instance;

    public static PhoneInfoDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfoDBManager.class) {
                if (instance == null) {
                    instance = new PhoneInfoDBManager(context);
                }
            }
        }

        return instance;
    }

    private PhoneInfoDBManager(Context context) {
        // The application context is kept, not the caller's, so the singleton does not hold an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化
     */
    public void init() {
        // The copy and the database open run off the calling thread, so init returns at once and
        // getPhoneInfoDao returns null until run() completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (PhoneInfoDBManager.this) {
                    if (context == null) {
                        return;
                    }
                    copyDBsToDatabaseDir();
                    // The database file copied just before is the one this helper opens, so the copy
                    // must come first.
                    phoneInfoHelper = new BaseDao.DBOpenHelper(new GreenDaoContext(context), DB_NAME);
                    phoneInfoDao = new PhoneInfoDao(phoneInfoHelper.getReadableDatabase());
                }
            }
        }).start();
    }

    public synchronized void destroy() {
        closeConnection();
        // The manager is dropped with its context, so the next login's getInstance makes a new
        // one whose init has a context to copy into.
        if (context != null) {
            context = null;
        }
        instance = null;
    }

    public synchronized void closeConnection() {
        if (phoneInfoHelper != null) {
            phoneInfoHelper.close();
            phoneInfoHelper = null;
        }

        if (phoneInfoDao != null) {
            phoneInfoDao.close();
            phoneInfoDao = null;
        }
    }

    public PhoneInfoDao getPhoneInfoDao() {
        return phoneInfoDao;
    }

    private void copyDBsToDatabaseDir() {
        copyDB("db", DB_NAME);
    }

    private void copyDB(String assetsSubDir, String dbName) {
        try {
            File phoneInfoDBFile = new GreenDaoContext(context).getDatabasePath(dbName);
            if (phoneInfoDBFile.exists()) {
                // The limit is 10 * 1024 * 1024 = 10485760 bytes; an existing 4 MB file is below
                // it and is overwritten from assets, so a small file is replaced on every init.
                if (phoneInfoDBFile.length() > 10 * 1024 * 1024) {
                    //如果原先已经存在数据库文件，并且已经大于10M，则不再复制
                    return;
                }
            }
            // The asset path joins the subdirectory and name with File.separator, for example
            // "db/phone_info.db".
            InputStream is = context.getAssets().open(assetsSubDir + File.separator + dbName);
            FileUtils.copyFile(is, phoneInfoDBFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
