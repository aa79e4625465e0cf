/*
 * Opens and caches the greenDAO message database as a single process-wide instance. initManager
 * must run first: it stores the Context and, when a user id is given, gives each user a separate
 * database file; until then getDaoMaster and getDaoSession return null. The helper, DaoMaster and
 * DaoSession are built on first request and reused, and closeConnection or destroy close the
 * helper and drop the cached objects so the next request reopens the file. Schema version changes
 * go through MigrationHelper for the four message tables.
 */
package velvirio.cn.message.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import velvirio.cn.message.dao.ConversationDao;
import velvirio.cn.message.dao.ConvrAccountDao;
import velvirio.cn.message.dao.ConvrOrgDao;
import velvirio.cn.message.dao.DaoMaster;
import velvirio.cn.message.dao.DaoSession;
import velvirio.cn.message.dao.MessageInfoDao;
import velvirio.cn.message.utils.MigrationHelper;
import velvirio.cn.sc_base.GreenDaoContext;

public class DBManager {
	private Context context;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private DaoMaster.DevOpenHelper helper;

	public static final String TAG = "DBManager";
	private static final String BASE_DB_NAME = "message.db";

	/**
	 * For userId 42 this becomes "42_message.db", and a null id keeps "message.db"; a new name
	 * only applies when the helper is next created.
	 */
	private String DB_NAME = BASE_DB_NAME;

	private static volatile DBManager instance;

	/**
	 * Double-checked locking on a volatile field, so only one instance is created even when
	 * threads race on first use.
	 */
	public static DBManager getInstance() {
		if (null == instance) {
			synchronized (DBManager.class) {
				if (null == instance) {
					instance = new DBManager();
				}
			}
		}
		return instance;
	}

	public void initManager(Context context, Long userId) {
		this.context = context;
		if (null != userId)
			DB_NAME = userId + "_" + BASE_DB_NAME;
	}

	/** 注销: 主要是断开数据库连接 */
	public void destroy() {
		closeConnection();
		if (null != context) {
			context = null;
		}
	}

	/** 设置debug模式开启或关闭 */
	public void setDebug(boolean flag) {
		QueryBuilder.LOG_SQL = flag;
		QueryBuilder.LOG_VALUES = flag;
	}

	/**
	 * 获取DaoMaster
	 *
	 * @return DaoMaster
	 */
	public DaoMaster getDaoMaster() {
		if (null == context)
			return null;
		if (null == daoMaster) {
			helper = new MessageDBHelper(new GreenDaoContext(context), DB_NAME,
					null);
			// getWritableDatabase opens or creates the file and runs onUpgrade when the stored
			// schema version is older.
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * 获取DaoSession
	 *
	 * @return DaoSession
	 */
	public synchronized DaoSession getDaoSession() {
		if (null == context)
			return null;
		if (null == daoSession) {
			daoSession = getDaoMaster().newSession();
		}
		return daoSession;
	}

	/** 关闭所有的操作,数据库开启后,使用完毕要关闭 */
	public void closeConnection() {
		closeHelper();
		closeDaoSession();
	}

	/** 关闭dao会话 */
	public void closeDaoSession() {
		if (null != daoSession) {
			daoSession.clear();
			daoSession = null;
		}
	}

	/** 关闭 */
	public void closeHelper() {
		if (helper != null) {
			helper.close();
			// Dropping daoMaster with the helper forces getDaoMaster to build a new helper instead
			// of reusing a closed database.
			daoMaster = null;
			helper = null;
		}
	}

	private class MessageDBHelper extends DaoMaster.DevOpenHelper {

		public MessageDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			// Migrates the listed DAO tables, dropping and recreating all tables through DaoMaster
			// when the listener is called.
			MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {

				@Override
				public void onCreateAllTables(Database db, boolean ifNotExists) {
					DaoMaster.createAllTables(db, ifNotExists);
				}

				@Override
				public void onDropAllTables(Database db, boolean ifExists) {
					DaoMaster.dropAllTables(db, ifExists);
				}
			}, MessageInfoDao.class,ConversationDao.class, ConvrAccountDao.class, ConvrOrgDao.class);
		}
	}
}
