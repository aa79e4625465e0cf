/*
 * Reads the bundled number-area table (assets/db/phone_info.db, table phone_info: prefix,
 * province, city, isp) to tell which area a mobile number belongs to. A number matches on its
 * first seven digits. The shipped rows are the seven-digit mobile prefixes of Dazhou (四川省达州市),
 * taken from libphonenumber's Chinese geocoding and carrier data.
 */
package cn.velvirio.sc_uni_app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velvirio.sc_uni_app.vo.PhoneInfo;

public class PhoneInfoDao {
    public static final String TABLENAME = "phone_info";
    private SQLiteDatabase db;

    public PhoneInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** The area of the number's seven-digit prefix, or null when the number is short or unknown. */
    public PhoneInfo findFirst(String number) {
        if (db == null || number == null) return null;
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("86") && digits.length() == 13) digits = digits.substring(2);
        if (digits.length() < 7) return null;
        try (Cursor c = db.query(TABLENAME, new String[]{"prefix", "province", "city", "isp"},
                "prefix = ?", new String[]{digits.substring(0, 7)}, null, null, null, "1")) {
            if (c.moveToFirst()) {
                return new PhoneInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
            }
        }
        return null;
    }

    public void close() {
        db = null;
    }
}
