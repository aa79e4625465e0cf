/*
 * Opens one SQLite database on first use (the helper comes from the subclass) and closes it on
 * release; the next use opens it again.
 */
package com.garbenor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseManager {

	private SQLiteOpenHelper mHelper;

	protected abstract SQLiteOpenHelper onInitDBHelper();

	private synchronized SQLiteOpenHelper getHelper() {
		if (mHelper == null) {
			mHelper = onInitDBHelper();
		}
		return mHelper;
	}

	public SQLiteDatabase getWritableDatabase() {
		return getHelper().getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return getHelper().getReadableDatabase();
	}

	public synchronized void release() {
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
	}
}
