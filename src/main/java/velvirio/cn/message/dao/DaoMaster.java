/*
 * The message database schema (greenDAO): creates or drops every message table and opens sessions;
 * DevOpenHelper rebuilds the tables when the schema version changes (DBManager migrates instead).
 */
package velvirio.cn.message.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 2;

    public static void createAllTables(Database db, boolean ifNotExists) {
        MessageInfoDao.createTable(db, ifNotExists);
        MessageFileDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        ConversationStateDao.createTable(db, ifNotExists);
        ConvrAccountDao.createTable(db, ifNotExists);
        ConvrOrgDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        MessageInfoDao.dropTable(db, ifExists);
        MessageFileDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        ConversationStateDao.dropTable(db, ifExists);
        ConvrAccountDao.dropTable(db, ifExists);
        ConvrOrgDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageInfoDao.class);
        registerDaoClass(MessageFileDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(ConversationStateDao.class);
        registerDaoClass(ConvrAccountDao.class);
        registerDaoClass(ConvrOrgDao.class);
        registerDaoClass(NoticeDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables when the database is first made. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
