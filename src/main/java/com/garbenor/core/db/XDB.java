/*
 * An object store on SQLite: each table holds serialised IDObjects by id (columns id, data).
 * isPrivate picks the current user's database (XApplication.getPrivateDatabaseManager) or the
 * public one. The table of a class is its simple name unless given.
 */
package com.garbenor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.garbenor.core.FileLogger;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XDB {

	/** Runs inside one write transaction of the private database. */
	public interface WriteExecutor {
		void onExecuteWrite(SQLiteDatabase db, CursorHelper cursorHelper) throws SQLiteException;
	}

	/** Small helpers for reading cursors. */
	public static class CursorHelper {
		public String getString(Cursor c, String column) {
			int i = c.getColumnIndex(column);
			return i < 0 ? null : c.getString(i);
		}

		public int getInt(Cursor c, String column) {
			int i = c.getColumnIndex(column);
			return i < 0 ? 0 : c.getInt(i);
		}

		public long getLong(Cursor c, String column) {
			int i = c.getColumnIndex(column);
			return i < 0 ? 0 : c.getLong(i);
		}

		public boolean isTableExist(SQLiteDatabase db, String table) {
			return DBUtils.tabbleIsExist(table, db);
		}
	}

	private static final XDB sInstance = new XDB();

	public static XDB getInstance() {
		return sInstance;
	}

	public static String getTableName(Class<?> c) {
		return c.getSimpleName();
	}

	private final CursorHelper mCursorHelper = new CursorHelper();

	private SQLiteDatabase db(boolean isPrivate) {
		DatabaseManager dm = isPrivate ? XApplication.getInstance().getPrivateDatabaseManager() : PublicDatabaseManager.getInstance();
		return dm.getWritableDatabase();
	}

	private static String quote(String table) {
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}

	private void ensureTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(table) + " (id TEXT PRIMARY KEY, data BLOB)");
	}

	// ---------------- write ----------------

	public synchronized void updateOrInsert(String table, IDObject item, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		ensureTable(db, table);
		ContentValues cv = new ContentValues();
		cv.put("id", item.getId());
		cv.put("data", serialize(item));
		db.replace(quote(table), null, cv);
	}

	public void updateOrInsert(String table, IDObject item) {
		updateOrInsert(table, item, true);
	}

	public void updateOrInsert(IDObject item, boolean isPrivate) {
		updateOrInsert(getTableName(item.getClass()), item, isPrivate);
	}

	public synchronized void delete(String table, String id, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		if (DBUtils.tabbleIsExist(table, db)) {
			db.delete(quote(table), "id=?", new String[] { id });
		}
	}

	public void delete(String table, String id) {
		delete(table, id, true);
	}

	public void delete(String id, Class<?> c, boolean isPrivate) {
		delete(getTableName(c), id, isPrivate);
	}

	public synchronized void deleteAll(String table, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		if (DBUtils.tabbleIsExist(table, db)) {
			db.delete(quote(table), null, null);
		}
	}

	public void deleteAll(Class<?> c, boolean isPrivate) {
		deleteAll(getTableName(c), isPrivate);
	}

	/** Runs executor in one transaction of the private database. */
	public void requestWrite(WriteExecutor executor) {
		requestWrite(executor, true);
	}

	public synchronized void requestWrite(WriteExecutor executor, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		db.beginTransaction();
		try {
			executor.onExecuteWrite(db, mCursorHelper);
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			FileLogger.getInstance("db").log(new FileLogger.Record(e));
		} finally {
			db.endTransaction();
		}
	}

	// ---------------- read ----------------

	@SuppressWarnings("unchecked")
	public synchronized <T> T readById(String table, String id, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		if (!DBUtils.tabbleIsExist(table, db)) {
			return null;
		}
		Cursor c = db.query(quote(table), new String[] { "data" }, "id=?", new String[] { id }, null, null, null);
		try {
			return c.moveToFirst() ? (T) deserialize(c.getBlob(0)) : null;
		} finally {
			c.close();
		}
	}

	public <T> T readById(String id, Class<T> c, boolean isPrivate) {
		Object o = readById(getTableName(c), id, isPrivate);
		return c.isInstance(o) ? c.cast(o) : null;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> readAll(String table, boolean isPrivate) {
		List<T> ret = new ArrayList<T>();
		SQLiteDatabase db = db(isPrivate);
		if (!DBUtils.tabbleIsExist(table, db)) {
			return ret;
		}
		Cursor c = db.query(quote(table), new String[] { "data" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				Object o = deserialize(c.getBlob(0));
				if (o != null) {
					ret.add((T) o);
				}
			}
		} finally {
			c.close();
		}
		return ret;
	}

	public <T> List<T> readAll(Class<T> c, boolean isPrivate) {
		return readAll(getTableName(c), isPrivate);
	}

	public <T extends IDObject> HashMap<String, T> readAllToMap(String table, boolean isPrivate) {
		HashMap<String, T> map = new HashMap<String, T>();
		for (Object o : readAll(table, isPrivate)) {
			@SuppressWarnings("unchecked")
			T t = (T) o;
			map.put(t.getId(), t);
		}
		return map;
	}

	public synchronized int readCount(String table, boolean isPrivate) {
		SQLiteDatabase db = db(isPrivate);
		if (!DBUtils.tabbleIsExist(table, db)) {
			return 0;
		}
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + quote(table), null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static byte[] serialize(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("not serialisable: " + o.getClass().getName(), e);
		}
	}

	private static Object deserialize(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			FileLogger.getInstance("db").log(new FileLogger.Record(e));
			return null;
		}
	}
}
