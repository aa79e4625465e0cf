/*
 * Keeps SIP call history in a per-user SQLite file and serves it through content URIs under the
 * package name plus ".sip". onCreate must run first to set the static URIs, register the patterns
 * and create HistoryDbHelper, which all other methods use. Plain, single-call and missed-call
 * reads go through SQLiteQueryBuilder. The grouped and "all" views instead build raw SQL that
 * collapses rows with MAX(start) and COUNT(1). Each row carries a running_num: HistoryDbHelper
 * backfills it when upgrading from version 8, and calls/all groups by remote and running_num
 * together.
 */
package cn.jaldevel.sc_sip.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.jaldevel.sc_sip.SipCallStatusType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import velvirio.cn.sc_base.GreenDaoContext;

public class SipContentProvider extends ContentProvider {

    //======Vars=============================================================
    private static final String TAG = SipContentProvider.class.getName();

    /**
     * Empty until onCreate sets it to the package name plus ".sip". Because it is static, every
     * instance and caller sees the latest value.
     */
    public static String BASE_URI = "";

    // ===== all voip calls ===================================================
    public static String PATH_CALLS = "calls";
    public static Uri URI_CALLS;

    //===== urimatcher ========================================================
    private static final int CODE_CALLS = 10;
    private static final int CODE_CALLS_ID = 11;
    private static final int CODE_CALLS_GROUP_BY = 12;
    private static final int CODE_CALLS_MISSED = 15;
    private static final int CODE_CALLS_ALL = 16;

    //===== db ===============================================================
    public static final String DB_NAME = "history.db";
    /**
     * At version 9 the table has running_num. onUpgrade adds that column to version-8 files and
     * rebuilds anything older.
     */
    public static final int DB_VERSION = 9;

    public static String TBL_CALLS = "TBL_CALLS";
    /**
     * running_num defaults to 0, so rows inserted without it share run 0 for their remote in the
     * calls/all grouping.
     */
    private static final String SQL_C_TBL_CALLS = "CREATE TABLE " + TBL_CALLS + "( " +
            "  uuid CHAR(36) PRIMARY KEY, " +
            "  type TEXT, " +
            "  status TEXT, " +
            "  remote TEXT, " +
            "  remote_id TEXT, " +
            "  start BIGINT, " +
            "  end BIGINT, " +
            "  seen INTEGER(1) DEFAULT(0), " +
            "  running_num LONG DEFAULT(0))";

    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Supplies the low half of each generated UUID. It starts at 0 and rises on every insert,
     * across all instances in the process.
     */
    static long iCount = 0;

    private HistoryDbHelper dbHelper;
    /**
     * Stays 0 with the no-argument constructor, which selects the unprefixed history.db file.
     */
    private long userId;

    public SipContentProvider() {

    }

    public SipContentProvider(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean onCreate() {
        BASE_URI = getContext().getPackageName() + ".sip";
        URI_CALLS = Uri.parse("content://" + BASE_URI + "/" + PATH_CALLS);

        uriMatcher.addURI(BASE_URI, "calls", CODE_CALLS);
        uriMatcher.addURI(BASE_URI, "calls/missed", CODE_CALLS_MISSED);

        uriMatcher.addURI(BASE_URI, "calls/groupby/*", CODE_CALLS_GROUP_BY);
        uriMatcher.addURI(BASE_URI, "calls/all", CODE_CALLS_ALL);
        uriMatcher.addURI(BASE_URI, "calls/*", CODE_CALLS_ID);

        dbHelper = new HistoryDbHelper(new GreenDaoContext(getContext()), userId);

        return true;
    }

    @Override
    public void shutdown() {
        if (dbHelper != null){
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null){
            throw new IllegalArgumentException("values can't be null");
        }

        Uri uriResult = null;
        // Only the collection URI accepts inserts, and type, status, remote_id and start are
        // required. Other URIs return null.
        switch (uriMatcher.match(uri)){
            case CODE_CALLS:
                if (!values.containsKey("type")){
                    throw new IllegalArgumentException("must contains 'type' in the values");
                }

                if (!values.containsKey("status")){
                    throw new IllegalArgumentException("must contains 'status' in the values");
                }

                if (!values.containsKey("remote_id")){
                    throw new IllegalArgumentException("must contains 'remote' in the values");
                }

                if (!values.containsKey("start")){
                    throw new IllegalArgumentException("must contains 'start' in the values");
                }

                // seen defaults to 0, so a new call counts as unseen.
                if (!values.containsKey("seen")){
                    values.put("seen", 0);
                }

                // nanoTime fills the high 64 bits and the counter fills the low 64, so two inserts
                // in the same nanosecond still get different strings. The value is shaped like a
                // UUID but is not made by randomUUID.
                UUID uuid = new UUID(System.nanoTime(), iCount++);
                values.put("uuid", uuid.toString());

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                long id =  database.insert(TBL_CALLS, "type", values);
                // Any id of zero or below counts as a failed insert. The method then returns null
                // without notifying observers.
                if (id <= 0){//insert failed
                    return null;
                }
                uriResult = URI_CALLS.buildUpon()
                        .appendPath(uuid.toString())
                        .build();
                getContext().getContentResolver().notifyChange(uriResult, null);

                break;
        }

        return uriResult;
    }

    /**
     * The collection URI deletes rows matching the caller's selection, or all rows when it is
     * null. A single-call URI deletes by UUID and ignores selection. Other URIs return 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)){
            case CODE_CALLS:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                count = database.delete(TBL_CALLS, selection, selectionArgs);
                break;
            case CODE_CALLS_ID:
                String uuid = uri.getLastPathSegment();
                database = dbHelper.getWritableDatabase();
                count = database.delete(TBL_CALLS, "uuid = ?", new String[]{uuid});
                break;
        }
        if (count > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Only a single-call URI updates, matched on its UUID. selection and selectionArgs are not
     * used, and other URIs return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null){
            throw new IllegalArgumentException("values can't be null");
        }

        int count = 0;
        switch (uriMatcher.match(uri)){
            case CODE_CALLS_ID:
                String uuid = uri.getLastPathSegment();
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                count = database.update(TBL_CALLS, values, "uuid = ?", new String[]{uuid});
                break;
        }
        if (count > 0){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        switch (uriMatcher.match(uri)){
            case CODE_CALLS:
                queryBuilder.setTables(TBL_CALLS);
                break;
            case CODE_CALLS_ID:
                queryBuilder.setTables(TBL_CALLS);
                queryBuilder.appendWhere("uuid=");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case CODE_CALLS_MISSED:
                queryBuilder.setTables(TBL_CALLS);
                // Compares against the enum's name, so only rows whose status text is exactly
                // Missed are returned.
                queryBuilder.appendWhere("status='" + SipCallStatusType.Missed.name() + "'");
                break;
            case CODE_CALLS_GROUP_BY:
                return queryCallsGroupBy(uri, projection, selection, selectionArgs, sortOrder);
            case CODE_CALLS_ALL:
                return queryAllCalls(uri, selection, selectionArgs, sortOrder);
            default:
                return null;
        }

        // The default order here is oldest first, while both grouped views default to newest
        // first.
        if (TextUtils.isEmpty(sortOrder)){
            sortOrder = "start ASC";
        }

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return cursor;
    }

    /**
     * Groups by the single column named in the last path segment. With one MAX aggregate, SQLite
     * fills the bare columns from each group's newest row, and count gives the group size. For
     * example, .../calls/groupby/remote over five calls with one remote gives one row with count 5
     * and the latest start.
     */
    private Cursor queryCallsGroupBy(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        // Returns null once shutdown has cleared the helper.
        if (dbHelper == null){
            return null;
        }

        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder("SELECT uuid, type, status, remote, remote_id, MAX(start) start, end, ");
        sql.append("running_num, COUNT(1) count FROM TBL_CALLS ");
        if (!TextUtils.isEmpty(selection)){
            sql.append(" WHERE ").append(selection);
        }
        sql.append(" GROUP BY ").append(quoteIdentifier(uri.getLastPathSegment()));
        if (TextUtils.isEmpty(sortOrder)){
            sql.append(" ORDER BY start DESC");
        }else {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Selects the same columns as the grouped view but groups by remote and running_num. Rows that
     * share both values collapse into one row, with their count and the newest row's other
     * columns. uri is not used.
     */
    private Cursor queryAllCalls(Uri uri, String selection, String[] selectionArgs, String sortOrder){
        if (dbHelper == null){
            return null;
        }

        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder("SELECT uuid, type, status, remote, remote_id, MAX(start) start, end, ");
        sql.append("running_num, COUNT(1) count FROM TBL_CALLS ");
        if (!TextUtils.isEmpty(selection)){
            sql.append(" WHERE ").append(selection);
        }
        sql.append(" GROUP BY remote, running_num");
        if (TextUtils.isEmpty(sortOrder)){
            sql.append(" ORDER BY start DESC");
        }else {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Wraps the name in double quotes and doubles inner quotes, so SQLite reads it as one
     * identifier. For example, a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    static class HistoryDbHelper extends SQLiteOpenHelper{

        public HistoryDbHelper(Context context, long userId){
            super(context, userId > 0 ? (userId + "_" + DB_NAME) : DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_C_TBL_CALLS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Files older than version 8 are dropped and recreated empty, which loses their rows.
            // Version-8 files keep their rows and gain running_num.
            if (oldVersion < 8){
                db.execSQL("drop table if exists " + TBL_CALLS);
                db.execSQL(SQL_C_TBL_CALLS);
            } else if (oldVersion == 8){
                db.execSQL("ALTER TABLE TBL_CALLS ADD running_num LONG DEFAULT(0);");
                upgrade8to9(db);
            }
        }

        /**
         * Walks every row, one per rowid, and gives each a run number. A single counter rises when
         * a row's missed-or-not kind differs from the previous row for the same remote, or when a
         * remote is seen for the first time. For example, rows in walk order A Missed, A Missed, A
         * non-missed, B Missed get 1, 1, 2, 3.
         */
        private void upgrade8to9(SQLiteDatabase db){
            Map<String, Long> mUuid2RunningNum = new HashMap<String, Long>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM TBL_CALLS GROUP BY rowId ", new String[] {});
                Map<String, SipCallStatusType> remote2status = new HashMap<String, SipCallStatusType>();
                String uuid;
                String remote;
                SipCallStatusType status;
                long runningNum = 0;
                while (cursor.moveToNext()){
                    uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    remote = cursor.getString(cursor.getColumnIndex("remote"));

                    status = getStatus(cursor);
                    if (!sameStatus(remote2status.get(remote), status)){
                        runningNum++;
                    }
                    mUuid2RunningNum.put(uuid, runningNum);

                    remote2status.put(remote, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null){
                    try {
                        cursor.close();
                    } catch (Exception e) {}
                }
            }

            // The updates run after the cursor is closed, one per UUID, on the database being
            // upgraded.
            Iterator<Map.Entry<String, Long>> it = mUuid2RunningNum.entrySet().iterator();
            Map.Entry<String, Long> item;
            ContentValues values;
            while (it.hasNext()){
                item = it.next();
                values = new ContentValues();
                values.put("running_num", item.getValue());
                db.update(TBL_CALLS, values, "uuid = ?", new String[]{item.getKey()});
            }
        }

        /**
         * Compares only whether each status is Missed. A null first status, meaning no earlier row
         * for this remote, always counts as different.
         */
        private boolean sameStatus(SipCallStatusType s1, SipCallStatusType s2){
            if (s1 == null){
                return false;
            }
            boolean ret = false;
            if (s1 == SipCallStatusType.Missed && s2 == SipCallStatusType.Missed){
                ret = true;
            } else if (s1 != SipCallStatusType.Missed && s2 != SipCallStatusType.Missed){
                ret = true;
            }
            return ret;
        }

        /**
         * A null or unknown status name makes valueOf throw. The exception is caught, so the row
         * is treated as Missed.
         */
        private SipCallStatusType getStatus(Cursor cursor){
            String statusName = cursor.getString(cursor.getColumnIndex("status"));
            SipCallStatusType status = SipCallStatusType.Missed;
            try {
                status = SipCallStatusType.valueOf(statusName);
            } catch (Exception e) {

            }
            return status;
        }
    }

}
