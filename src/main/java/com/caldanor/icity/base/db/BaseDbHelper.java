/*
 * Creates and migrates the app's local SQLite database icity.db, whose version comes from
 * BaseConfig.DB_VERSION. SQLiteOpenHelper calls onCreate when the file does not exist yet, which
 * builds the current schema in one pass. It calls onUpgrade when the stored version is lower,
 * which walks the private versionXtoY steps one version at a time. Both paths must end with the
 * same tables and columns, so a schema change needs an edit to onCreate, a new step method, a new
 * case in onUpgrade and a higher DB_VERSION. Table and column names are public constants shared
 * with the code that queries these tables.
 */
package com.caldanor.icity.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldanor.icity.base.config.BaseConfig;

/**
 * DB Helper
 */
public class BaseDbHelper extends SQLiteOpenHelper {
    private static final String TAG = BaseDbHelper.class.getSimpleName();


    /**
     * A different file name makes the helper open a new, empty database, so onCreate runs and data
     * in the old file is no longer read.
     */
    public static final String DB_NAME = "icity.db";

    public static final String TABLE_NEWS = "table_news";
    public static final String TABLE_SEARCH_HISTORY = "table_search_history";
    public static final String TABLE_APK_DOWNLOAD_INFO = "table_apk_download_info";
    public static final String TABLE_APP_HISTORY = "table_app_history";
    /**
     * Only the upgrade steps use this table: version5to6 creates it and version7to8 drops it.
     * onCreate never creates it, so a fresh install never has it.
     */
    public static final String TABLE_APP_HISTORY_V4_0_0 = "table_app_history_v4_0_0";

    /**
     * CORE_DATA_CACHE names a table, while APP_INFO names a column used only in version5to6.
     */
    public static final String CORE_DATA_CACHE = "core_data_cache";
    public static final String APP_INFO = "app_info";
    //资讯表中我本地存的字段
    public static final String ISSHOWTOPTITLE = "isShowTopTitle";
    //普通资讯表中第三方扩展字段
    public static final String CREATE_TIME = "createTime";
    /**
     * Column names are shared across tables, and their declared types can differ by table. ID is
     * INTEGER in table_news but TEXT in the apk table, and CUSTID is INTEGER in the app history
     * tables but TEXT in table_app_collect.
     */
    public static final String TYPE = "type";
    public static final String APPTYPE = "appType";
    public static final String CUSTID = "custid";
    public static final String APPID = "appid";
    public static final String CITY_CODE = "cityCode";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String LEVEL = "level";
    public static final String TITLE = "title";
    public static final String DESC = "description";
    public static final String NAME = "name";
    public static final String GOTOURL = "gotoUrl";
    public static final String SECURITY = "security";                          //是否需要实名认证
    public static final String HINTJSON = "hintJson";
    public static final String LEVELJSON = "levelJson";
    public static final String TIP = "tip";
    public static final String IMAGE_URL = "imgUrl";
    public static final String CACHE_KEY = "cacheKey";
    public static final String VALUE = "value";

    // 联动
    public static final String OAUTH = "oauth";
    public static final String UPDATETIME = "updateTime";

    public static final String SEARCH_CONTENT = "searchContent";

    //apk下载表
    public static final String APK_URL = "url";
    public static final String APK_FILE_PATH = "filePath";
    public static final String APK_FILE_SIZE = "size";
    public static final String APK_FILE_DOWNLOAD_LOCATION = "downloadLocation";

    public static final String IS_TOP = "isTop";
    /**
     * The column behind PAGE_VIEW is "pageNew", so queries must go through the constant.
     */
    public static final String PAGE_VIEW = "pageNew";
    public static final String SOURCE = "source";
    public static final String READ_TIME = "readTime";

    //缓存
    public static final String HOME_CACHE = "cache";

    public static final String TABLE_WEATHER_CACHE = "table_weather_cache";

    public static final String TABLE_ISREAD_NEWS = "table_isread_news";

    public static final String TABLE_APP_COLLECT = "table_app_collect";

    public static final String TABLE_ROTATION_NEWS_CACHE = "table_rotation_news_cache";

    public BaseDbHelper(Context context) {
        // Passes a null CursorFactory so the default cursor is used. The version argument decides
        // whether onCreate or onUpgrade runs when the database is first opened through
        // getReadableDatabase or getWritableDatabase.
        super(context, DB_NAME, null, BaseConfig.DB_VERSION);
    }

    /**
     * Builds every table at the current version directly. core_data_cache already includes
     * updateTime here, whereas upgraded databases gain it through version2to3.
     * table_app_history_v4_0_0 is left out because the upgrade path drops it. The statements have
     * no IF NOT EXISTS and rely on onCreate running only against an empty database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //资讯表
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " ("
                + " _id integer primary key autoincrement "
                + " , " + CITY_CODE + " TEXT "
                + " , " + TYPE + " TEXT "
                + " , " + ID + " INTEGER "
                + " , " + PAGE_VIEW + " INTEGER "
                + " , " + IS_TOP + " INTEGER "
                + " , " + TITLE + " TEXT "
                + " , " + CREATE_TIME + " INTEGER "
                + " , " + SOURCE + " TEXT "
                + " , " + IMAGE_URL + " TEXT "
                + " ) ");

        //已读资讯表
        db.execSQL("CREATE TABLE " + TABLE_ISREAD_NEWS + " ("
                + " _id integer primary key autoincrement "
                + " , " + ID + " INTEGER "
                + " , " + READ_TIME + " INTEGER "
                + ")");

        // 搜索历史表
        db.execSQL("CREATE TABLE " + TABLE_SEARCH_HISTORY + " ("
                + " _id integer primary key autoincrement "
                + " , " + CREATE_TIME + " INTEGER "
                + " ," + TYPE + " TEXT "
                + " , " + SEARCH_CONTENT + " TEXT "
                + ")");

        // 核心数据缓存表
        db.execSQL("CREATE TABLE " + CORE_DATA_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CACHE_KEY + " TEXT "
                + " , " + VALUE + " TEXT "
                + " , " + UPDATETIME + " TEXT "
                + ")");

        // 应用启动历史表
        db.execSQL("CREATE TABLE " + TABLE_APP_HISTORY + " ("
                + " _id integer primary key autoincrement "
                + " , " + CREATE_TIME + " INTEGER "
                + " ," + CITY_CODE + " TEXT "
                + " , " + CUSTID + " INTEGER "
                + " , " + APPID + " INTEGER "
                + ")");

        // 天气缓存表
        db.execSQL("CREATE TABLE " + TABLE_WEATHER_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CITY_CODE + " TEXT "
                + " , " + HOME_CACHE + " TEXT "
                + ")");

        //轮播新闻
        db.execSQL("CREATE TABLE " + TABLE_ROTATION_NEWS_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CITY_CODE + " TEXT "
                + " , " + HOME_CACHE + " TEXT "
                + ")");

        //本地apk 下载
        db.execSQL("CREATE TABLE " + TABLE_APK_DOWNLOAD_INFO + "( "
                + "_id integer primary key autoincrement "
                + " ," + ID + " TEXT "
                + " ," + APK_URL + " TEXT "
                + " ," + APK_FILE_PATH + " TEXT "
                + " ," + APK_FILE_SIZE + " INTEGER "
                + " ," + APK_FILE_DOWNLOAD_LOCATION + " INTEGER "
                + ")");

        // 应用收藏表
        db.execSQL("CREATE TABLE " + TABLE_APP_COLLECT + "( "
                + "_id integer primary key autoincrement "
                + " ," + ID + " INTEGER "
                + " ," + NAME + " TEXT "
                + " , " + CODE + " TEXT "
                + " , " + TYPE + " TEXT "
                + " , " + LEVEL + " INTEGER "
                + " , " + CITY_CODE + " TEXT "
                + " , " + GOTOURL + " TEXT "
                + " , " + DESC + " TEXT "
                + " , " + ISSHOWTOPTITLE + " TEXT "
                + " , " + APPTYPE + " TEXT "
                + " , " + SECURITY + " TEXT "
                + " , " + HINTJSON + " TEXT "
                + " , " + LEVELJSON + " TEXT "
                + " , " + TIP + " TEXT "
                + " , " + CUSTID + " TEXT "
                + " , " + IMAGE_URL + " TEXT "
                + " ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each pass runs the step whose case equals the current version, then advances by one
        // until newVersion is reached. For example, oldVersion 4 with newVersion 6 runs
        // version4to5, then version5to6, and stops at 6. A version without a case label, such as
        // 0, only increments. Moving to version 10 would need a case 9 and a raised DB_VERSION. A
        // stored version above newVersion never reaches this method: SQLiteOpenHelper sends it to
        // onDowngrade, whose default throws.
        int version = oldVersion;
        while (newVersion > version) {
            switch (version) {
                case 1:
                    version1to2(db);
                    break;
                case 2:
                    version2to3(db);
                    break;
                case 3:
                    version3to4(db);
                    break;
                case 4:
                    version4to5(db);
                    break;
                case 5:
                    version5to6(db);
                    break;
                case 6:
                    version6to7(db);
                    break;
                case 7:
                    version7to8(db);
                    break;
                case 8:
                    version8to9(db);
                    break;
            }
            version++;
        }
    }

    private void version8to9(SQLiteDatabase db) {
        // IF NOT EXISTS means this step does nothing when the table is already present. The column
        // list repeats the table_app_collect definition in onCreate.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_COLLECT + "( "
                + "_id integer primary key autoincrement "
                + " ," + ID + " INTEGER "
                + " ," + NAME + " TEXT "
                + " , " + CODE + " TEXT "
                + " , " + TYPE + " TEXT "
                + " , " + LEVEL + " INTEGER "
                + " , " + CITY_CODE + " TEXT "
                + " , " + GOTOURL + " TEXT "
                + " , " + DESC + " TEXT "
                + " , " + ISSHOWTOPTITLE + " TEXT "
                + " , " + APPTYPE + " TEXT "
                + " , " + SECURITY + " TEXT "
                + " , " + HINTJSON + " TEXT "
                + " , " + LEVELJSON + " TEXT "
                + " , " + TIP + " TEXT "
                + " , " + CUSTID + " TEXT "
                + " , " + IMAGE_URL + " TEXT "
                + " ) ");
    }

    /**
     * Creates the cache table without updateTime. version2to3 adds that column next, giving the
     * shape that onCreate builds.
     */
    private void version1to2(SQLiteDatabase db) {
        // 核心数据缓存表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CORE_DATA_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CACHE_KEY + " TEXT "
                + " , " + VALUE + " TEXT "
                + ")");
    }

    /**
     * ADD COLUMN leaves existing rows with NULL in updateTime, so readers on upgraded databases
     * have to accept NULL there.
     */
    private void version2to3(SQLiteDatabase db) {
        // 核心数据缓存表增加更新时间
        db.execSQL("ALTER TABLE " + CORE_DATA_CACHE
                + " ADD COLUMN " + UPDATETIME + " TEXT ");
    }

    /**
     * Without IF NOT EXISTS this statement throws if the table exists, so it relies on onUpgrade
     * calling it once, for a database at version 3.
     */
    private void version3to4(SQLiteDatabase db) {
        // 应用启动历史表
        db.execSQL("CREATE TABLE " + TABLE_APP_HISTORY + " ("
                + " _id integer primary key autoincrement "
                + " , " + CREATE_TIME + " INTEGER "
                + " ," + CITY_CODE + " TEXT "
                + " , " + CUSTID + " INTEGER "
                + " , " + APPID + " INTEGER "
                + ")");
    }

    /**
     * Both cache tables have the same two columns: cityCode and the cache text.
     */
    private void version4to5(SQLiteDatabase db) {
        // 天气缓存表
        db.execSQL("CREATE TABLE " + TABLE_WEATHER_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CITY_CODE + " TEXT "
                + " , " + HOME_CACHE + " TEXT "
                + ")");

        //轮播新闻
        db.execSQL("CREATE TABLE " + TABLE_ROTATION_NEWS_CACHE + " ("
                + " _id integer primary key autoincrement "
                + " , " + CITY_CODE + " TEXT "
                + " , " + HOME_CACHE + " TEXT "
                + ")");
    }

    /**
     * Same columns as table_app_history, except that appInfo TEXT replaces appid INTEGER. The
     * table exists only from version 6 until version7to8 drops it.
     */
    private void version5to6(SQLiteDatabase db) {
        // 应用启动历史表
        db.execSQL("CREATE TABLE " + TABLE_APP_HISTORY_V4_0_0 + " ("
                + " _id integer primary key autoincrement "
                + " , " + CREATE_TIME + " INTEGER "
                + " ," + CITY_CODE + " TEXT "
                + " , " + CUSTID + " INTEGER "
                + " , " + APP_INFO + " TEXT "
                + ")");
    }

    /**
     * Stores id as TEXT and size and download location as INTEGER, matching the definition in
     * onCreate.
     */
    private void version6to7(SQLiteDatabase db) {
        //本地apk 下载
        db.execSQL("CREATE TABLE " + TABLE_APK_DOWNLOAD_INFO + "( "
                + "_id integer primary key autoincrement "
                + " ," + ID + " TEXT "
                + " ," + APK_URL + " TEXT "
                + " ," + APK_FILE_PATH + " TEXT "
                + " ," + APK_FILE_SIZE + " INTEGER "
                + " ," + APK_FILE_DOWNLOAD_LOCATION + " INTEGER "
                + ")");
    }

    private void version7to8(SQLiteDatabase db) {
        // DROP TABLE without IF EXISTS needs the table created in version5to6 to be present when
        // this runs.
        db.execSQL("DROP TABLE " + TABLE_APP_HISTORY_V4_0_0);
    }
}
