/*
 * Singleton supplying a helper for one shared database that is not tied to any user, named by
 * passing "public" through NameConflictCompat.formatKey. The helper at version 1 creates no tables
 * and performs no upgrades.
 */
package com.garbenor.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbenor.compat.NameConflictCompat;
import com.garbenor.core.XApplication;

public class PublicDatabaseManager extends DatabaseManager{

	private static PublicDatabaseManager sInstance = new PublicDatabaseManager();

	public static PublicDatabaseManager getInstance(){
		return sInstance;
	}

	private PublicDatabaseManager(){
	}

	@Override
	protected SQLiteOpenHelper onInitDBHelper() {
		// Each call builds a new helper, but the database name is always the same.
		return new DBHelper(XApplication.getApplication(),NameConflictCompat.formatKey("public"));
	}

	private static class DBHelper extends SQLiteOpenHelper{
		private static final int DB_VERSION = 1;

		public DBHelper(Context contex,String dbName) {
			super(contex, dbName, null, DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
