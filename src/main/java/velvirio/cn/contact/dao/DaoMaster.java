/*
 * The contact database schema (greenDAO): creates or drops every contact table and opens sessions;
 * DevOpenHelper rebuilds the tables when the schema version changes.
 */
package velvirio.cn.contact.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        OrgMemberDao.createTable(db, ifNotExists);
        DispMemberDao.createTable(db, ifNotExists);
        DispOperatorDao.createTable(db, ifNotExists);
        DispGroupDao.createTable(db, ifNotExists);
        OrgDeptDao.createTable(db, ifNotExists);
        OftenContactDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        OrgMemberDao.dropTable(db, ifExists);
        DispMemberDao.dropTable(db, ifExists);
        DispOperatorDao.dropTable(db, ifExists);
        DispGroupDao.dropTable(db, ifExists);
        OrgDeptDao.dropTable(db, ifExists);
        OftenContactDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(OrgMemberDao.class);
        registerDaoClass(DispMemberDao.class);
        registerDaoClass(DispOperatorDao.class);
        registerDaoClass(DispGroupDao.class);
        registerDaoClass(OrgDeptDao.class);
        registerDaoClass(OftenContactDao.class);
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
