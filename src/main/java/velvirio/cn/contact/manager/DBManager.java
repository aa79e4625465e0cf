/*
 * Holds one process-wide greenDAO database per signed-in user. initManager stores the Context and
 * derives a per-user file name, and getDaoMaster and getDaoSession open the database lazily on
 * first use. closeConnection and destroy release the open helper and session; after that the
 * getters reopen on demand, or return null once destroy has dropped the Context. The file name is
 * read only when the DaoMaster is first built, so switching users needs closeConnection before the
 * next getter call.
 */
package velvirio.cn.contact.manager;

import android.content.Context;

import org.greenrobot.greendao.query.QueryBuilder;

import velvirio.cn.contact.dao.DaoMaster;
import velvirio.cn.contact.dao.DaoSession;
import velvirio.cn.sc_base.GreenDaoContext;
import velvirio.cn.sc_base.log.SCLog;

/**
 * 数据库管理
 */
public class DBManager {

    public static final String TAG = DBManager.class.getSimpleName();
    /** 数据库名称 */
    private static final String BASE_DB_NAME = "contact.db";

    private static String DB_NAME = BASE_DB_NAME;

    /** 管理器对象 */
    private static volatile DBManager instance = null;

    /** 内容 */
    private Context context;

    private DaoMaster.DevOpenHelper helper;
    /** {@link DaoMaster} */
    private DaoMaster daoMaster;
    /** {@link DaoSession} */
    private DaoSession daoSession;

    public DBManager() {
    }

    /**
     * 取得单例对象
     *
     * @return {@link DBManager} 对象
     */
    public static DBManager getInstance() {
        // Double-checked locking; the volatile instance field keeps other threads from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /** 初始化，按用户区分数据库 */
    public void initManager(Context context, long userId) {
        this.context = context;
        // For example userId 42 gives 42_contact.db; the name is static, so it is shared by every
        // instance.
        DB_NAME = userId + "_" + BASE_DB_NAME;
        SCLog.i(TAG, "initManager : " + DB_NAME + " context == null(" + (this.context == null) + ")");
    }

    /**
     * 关闭
     */
    public void destroy() {
        // 关闭数据库
        closeConnection();
        // 清除数据
        if (this.context != null) {
            this.context = null;
        }
        // 输出log
        SCLog.i(TAG, "destroy : " + DB_NAME);
    }

    /** Set LOG SQL and LOG values during development mode */
    public void setDebug(boolean debug) {
        if (debug) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        } else {
            // Both branches set the flags to debug; they are static on QueryBuilder, so they
            // affect every greenDAO query in the process.
            QueryBuilder.LOG_SQL = debug;
            QueryBuilder.LOG_VALUES = debug;
        }
    }

    /**
     * 取得主数据库
     * @return 主数据库
     */
    public DaoMaster getDaoMaster() {
        if (context == null) {
            return null;
        }
        if (daoMaster == null) {

            // The DevOpenHelper is kept so closeHelper can close it later; getWritableDatabase
            // opens the file on the calling thread.
            helper = new DaoMaster.DevOpenHelper(new GreenDaoContext(context), DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * 取得 Session
     *
     * @return 数据会话对象
     */
    public synchronized DaoSession getDaoSession() {
        if (context == null) {
            return null;
        }
        if (daoSession == null) {
            // getDaoMaster is not synchronized itself; reaching it from here under this lock keeps
            // concurrent session requests from building two masters.
            daoSession = getDaoMaster().newSession();
        }
        return daoSession;
    }

    /**
     * 关闭数据库链接
     */
    public void closeConnection() {
        closeHelper();
        closeDaoSession();
    }

    /**
     * 关闭数据会话并清除其缓存
     */
    public void closeDaoSession() {
        if (this.daoSession != null) {
            this.daoSession.clear();
            this.daoSession = null;
        }
    }

    public void closeHelper() {
        if (this.helper != null) {
            this.helper.close();
            this.daoMaster = null;
            this.helper = null;
        }
    }
}
