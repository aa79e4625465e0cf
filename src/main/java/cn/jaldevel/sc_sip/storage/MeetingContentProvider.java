/*
 * Keeps a list of recent meetings in a per-user SQLite file and serves it through content URIs
 * under the package name plus ".meeting". onCreate must run first: it sets the static BASE_URI and
 * URI_MEETINGS, registers the URI patterns and creates MeetingDbHelper, which every other method
 * uses. query, insert, delete and update each map the URI to a code and work on the single
 * RECENT_MEETING table. Rows are keyed by a random UUID string that insert creates and returns as
 * the last path segment. Cursors from query watch the queried URI (group-by cursors watch the
 * collection URI), and insert signals a change on the new row's URI.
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

import java.util.UUID;

import velvirio.cn.sc_base.GreenDaoContext;

public class MeetingContentProvider extends ContentProvider {

    //=============Vars==========================================================================

    private static final String TAG = MeetingContentProvider.class.getName();

    /**
     * Empty until onCreate sets it to the package name plus ".meeting". Because it is static,
     * every instance and caller sees the value from the latest onCreate.
     */
    public static String BASE_URI = "";

    //web meetings
    public static String PATH_MEETINGS = "meetings";
    /**
     * Null until onCreate runs. insert appends the new row's UUID to it to form the URI it
     * returns.
     */
    public static Uri URI_MEETINGS;

    //schemes
    private static final int CODE_MEETINGS = 10;
    private static final int CODE_MEETINGS_ID = 11;
    private static final int CODE_MEETINGS_GROUP_BY = 12;
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    //db
    public static final String DB_NAME = "meeting.db";
    public static final int DB_VERSION = 1;

    public static String RECENT_MEETING = "RECENT_MEETING";
    /**
     * An insert may leave out type, status and seen. Every other column is NOT NULL with no
     * default, so callers must supply `end` even though insert does not check for it.
     */
    private static final String SQL_C_RECENT_MEETING =
            "CREATE TABLE " + RECENT_MEETING + "(" +
            "  `uuid` CHAR(36) NOT NULL PRIMARY KEY,\n" +
            "  `type` TEXT,\n" +
            "  `status` TEXT,\n" +
            "  `start` BIGINT NOT NULL,\n" +
            "  `end` BIGINT NOT NULL,\n" +
            "  `seen` INTEGER(1) DEFAULT 0,\n" +
            "  `host_tel` TEXT NOT NULL,\n" +
            "  `remote` TEXT NOT NULL,\n" +
            "  `remote_tel` TEXT NOT NULL,\n" +
            "  `remote_type` TEXT NOT NULL\n" +
            ");";

    //=============Providers=====================================================================

    private MeetingDbHelper dbHelper;

    /**
     * Stays 0 when the no-argument constructor is used, which makes MeetingDbHelper open the
     * unprefixed file name.
     */
    private long userId;

    public MeetingContentProvider() {

    }

    public MeetingContentProvider(long userId) {
        this.userId = userId;
    }

    @Override
    public boolean onCreate() {
        BASE_URI = getContext().getPackageName() + ".meeting";
        URI_MEETINGS = Uri.parse("content://" + BASE_URI + "/" + PATH_MEETINGS);

        URI_MATCHER.addURI(BASE_URI, PATH_MEETINGS, CODE_MEETINGS);
        URI_MATCHER.addURI(BASE_URI, PATH_MEETINGS + "/*", CODE_MEETINGS_ID);
        URI_MATCHER.addURI(BASE_URI, PATH_MEETINGS + "/groupby/*", CODE_MEETINGS_GROUP_BY);

        // SQLiteOpenHelper opens the file only on the first getReadableDatabase or
        // getWritableDatabase call, so no disk work happens here.
        dbHelper = new MeetingDbHelper(new GreenDaoContext(getContext()), userId);

        return true;
    }

    @Override
    public void shutdown() {
        // The null check lets shutdown be called more than once.
        if (dbHelper != null){
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)){
            case CODE_MEETINGS:
                queryBuilder.setTables(RECENT_MEETING);
                break;
            case CODE_MEETINGS_ID:
                queryBuilder.setTables(RECENT_MEETING);
                // appendWhereEscapeString writes the segment as a quoted SQL string literal. The
                // builder then combines this clause with the caller's selection.
                queryBuilder.appendWhere("uuid = ");
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case CODE_MEETINGS_GROUP_BY:
                return queryMeetingGroupBy(uri, projection, selection, selectionArgs, sortOrder);
            default:
                return null;
        }

        // Newest meetings come first unless the caller gives an order.
        if (TextUtils.isEmpty(sortOrder)){
            sortOrder = "start DESC";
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
     * Returns one row per distinct pair of the grouping column and host_tel. Under SQLite's
     * bare-column rule for a single MAX aggregate, the other columns come from each group's newest
     * row, and count holds the group size. For example, .../groupby/remote_tel over three rows
     * sharing one remote_tel and host_tel gives one row with count 3 and the latest start.
     */
    private Cursor queryMeetingGroupBy(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        SQLiteDatabase db  = dbHelper.getReadableDatabase();
        StringBuffer sql = new StringBuffer("SELECT uuid, type, status, MAX(start) start, end, seen, host_tel, remote, remote_tel, remote_type, COUNT(1) count FROM ");
        sql.append(RECENT_MEETING);
        // The selection is pasted in as text, while rawQuery binds selectionArgs to its ?
        // placeholders.
        if (!TextUtils.isEmpty(selection)){
            sql.append(" WHERE ").append(selection);
        }
        sql.append(" GROUP BY ").append(quoteIdentifier(uri.getLastPathSegment())).append(", host_tel");
        if (TextUtils.isEmpty(sortOrder)){
            sql.append(" ORDER BY start DESC");
        }else {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        // Watch the collection URI so a change on any row's URI refreshes the grouped result.
        cursor.setNotificationUri(getContext().getContentResolver(), URI_MEETINGS);
        return cursor;
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside, so SQLite reads it as one
     * identifier. For example, remote_tel becomes "remote_tel" and a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the collection URI accepts inserts. Any other URI returns null without touching the
     * database.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("values can't be null");
        }
        Uri result = null;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MEETINGS:
                if (!values.containsKey("type")) {
                    throw new IllegalArgumentException("must contains 'type' in the values");
                }

                if (!values.containsKey("status")) {
                    throw new IllegalArgumentException("must contains 'status' in the values");
                }

                if (!values.containsKey("start")) {
                    throw new IllegalArgumentException("must contains 'start' in the values");
                }

                if (!values.containsKey("host_tel")) {
                    throw new IllegalArgumentException("must contains 'host_tel' in the values");
                }

                if (!values.containsKey("remote")) {
                    throw new IllegalArgumentException("must contains 'remote' in the values");
                }

                if (!values.containsKey("remote_tel")) {
                    throw new IllegalArgumentException("must contains 'remote_tel' in the values");
                }

                if (!values.containsKey("remote_type")) {
                    throw new IllegalArgumentException("must contains 'remote_type' in the values");
                }

                // The generated UUID overwrites any uuid the caller passed. It becomes both the
                // primary key and the last segment of the returned URI.
                UUID uuid = UUID.randomUUID();
                values.put("uuid", uuid.toString());

                SQLiteDatabase database = dbHelper.getWritableDatabase();
                long id =  database.insert(RECENT_MEETING, "type", values);
                // SQLiteDatabase.insert returns -1 on failure, such as a missing NOT NULL column.
                // This method then returns null and sends no change notification.
                if (id < 0){
                    return null;
                }
                result = URI_MEETINGS.buildUpon()
                        .appendPath(uuid.toString())
                        .build();
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(result, null);
                }
            break;
        }

        return result;
    }

    /**
     * Only the collection and single-row URIs delete anything. The collection case removes the
     * rows matching the selection, or every row when it is null, and any other URI returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MEETINGS:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ret = database.delete(RECENT_MEETING, selection, selectionArgs);
                break;
            case CODE_MEETINGS_ID:
                String uuid = uri.getLastPathSegment();
                database = dbHelper.getWritableDatabase();
                ret = database.delete(RECENT_MEETING, "uuid = ?", new String[]{uuid});
                break;
        }

        return ret;
    }

    /**
     * Only a single-row URI updates, matched on its UUID. selection and selectionArgs are not
     * used, and other URIs return 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            throw new IllegalArgumentException("values can't be null");
        }
        int ret = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_MEETINGS_ID:
                String uuid = uri.getLastPathSegment();
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ret = database.update(RECENT_MEETING, values, "uuid = ?", new String[]{uuid});
        }

        return ret;
    }

    static class MeetingDbHelper extends SQLiteOpenHelper{

        public MeetingDbHelper(Context context, long userId) {
            // A userId of 42 gives the file 42_meeting.db. Zero or negative ids all share
            // meeting.db.
            super(context, userId > 0 ? (userId + "_" + DB_NAME) : DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_C_RECENT_MEETING);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion){
                db.execSQL("DROP TABLE IF EXISTS " + RECENT_MEETING + ";");
            }
        }
    }

}
