/*
 * Process-wide singleton that opens a per-user SQLite database, named from dbUser passed through
 * NameConflictCompat.formatKey. A static block registers a logout listener that releases the
 * current database and clears dbUser, so the next open resolves the user again. The helper creates
 * no tables and handles no upgrades at version 1.
 */
package com.garbenor.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garbenor.compat.NameConflictCompat;
import com.garbenor.core.LogoutAfterListener;
import com.garbenor.core.XApplication;

public class PrivateDatabaseManager extends DatabaseManager{

	private static PrivateDatabaseManager sInstance = new PrivateDatabaseManager();

	public static PrivateDatabaseManager getInstance(){
		return sInstance;
	}

	static{
		XApplication.addManager(new LogoutAfterListener() {

			@Override
			public boolean logoutAfter() {
				getInstance().release();
				// With dbUser cleared, the next getDbUser call falls back to the current local
				// user.
				getInstance().setDbUser(null);
				return false;
			}
		});
	}

	private String dbUser;

	private PrivateDatabaseManager(){
	}

	public void initial(String user){
		release();
		setDbUser(user);
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}
	
	public String getDbUser(){
		// TextUtils.isEmpty treats null and "" alike, and the fallback user is cached in the
		// field.
		if(TextUtils.isEmpty(dbUser)){
			//如果没有指定dbuser，则使用本地登录用户来做为数据库名
			dbUser = XApplication.getInstance().getLocalUser();
		}
		return dbUser;
	}

	@Override
	protected SQLiteOpenHelper onInitDBHelper() {
		String dbUser = getDbUser();
		if(TextUtils.isEmpty(dbUser)){
			// Reached when neither dbUser nor the local user gives a non-empty name.
			throw new IllegalStateException("user is not inited");
		}
		return new DBUserHelper(XApplication.getApplication(), NameConflictCompat.formatKey(dbUser));
	}

	private static class DBUserHelper extends SQLiteOpenHelper{
		private static final int DB_VERSION = 1;
		public DBUserHelper(Context contex,String user) {
			super(contex, user, null, DB_VERSION);
			XApplication.getLogger().info("DB Name:" + user);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		@Override 
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
