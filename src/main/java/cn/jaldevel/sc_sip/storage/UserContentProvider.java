/*
 * Keeps the SIP users known to the logged-in account (tel, display name) in a per-user SQLite file
 * and serves them under content://<package>.user/users. Like the call-history provider it is built
 * by SipContext by hand (attachInfo + onCreate) and closed with shutdown.
 */
package cn.jaldevel.sc_sip.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import velvirio.cn.sc_base.GreenDaoContext;

public class UserContentProvider extends ContentProvider {

    public static String BASE_URI = "";
    public static Uri URI_USERS;

    private static final int CODE_USERS = 20;
    public static final String DB_NAME = "user.db";
    public static final int DB_VERSION = 1;
    public static final String TBL_USERS = "TBL_USERS";
    private static final String SQL_C_TBL_USERS = "CREATE TABLE " + TBL_USERS + "( " +
            "  tel TEXT PRIMARY KEY, " +
            "  name TEXT)";

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private UserDbHelper dbHelper;
    private long userId;

    public UserContentProvider() {
    }

    public UserContentProvider(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean onCreate() {
        BASE_URI = getContext().getPackageName() + ".user";
        URI_USERS = Uri.parse("content://" + BASE_URI + "/users");
        uriMatcher.addURI(BASE_URI, "users", CODE_USERS);
        dbHelper = new UserDbHelper(new GreenDaoContext(getContext()), userId);
        return true;
    }

    @Override
    public void shutdown() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private void check(Uri uri) {
        if (uriMatcher.match(uri) != CODE_USERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        return dbHelper.getReadableDatabase().query(TBL_USERS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + BASE_URI + ".users";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        if (values == null || !values.containsKey("tel")) {
            throw new IllegalArgumentException("must contains 'tel' in the values");
        }
        dbHelper.getWritableDatabase().insertWithOnConflict(TBL_USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return Uri.withAppendedPath(uri, values.getAsString("tel"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int count = dbHelper.getWritableDatabase().delete(TBL_USERS, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int count = dbHelper.getWritableDatabase().update(TBL_USERS, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    static class UserDbHelper extends SQLiteOpenHelper {

        UserDbHelper(Context context, long userId) {
            super(context, userId > 0 ? (userId + "_" + DB_NAME) : DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_C_TBL_USERS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
