/*
 * Base of the app's hand-made database access: DBOpenHelper opens an existing database file
 * (such as the copied phone_info.db) as it is, creating nothing.
 */
package cn.velvirio.sc_uni_app.vo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDao {

    public static class DBOpenHelper extends SQLiteOpenHelper {
        public DBOpenHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
