/*
 * Keeps one SQLite database per logged-in user for the IM layer, reached through a single shared
 * instance. Loading the class builds that instance, which registers runners for saving, deleting
 * and saving all messages. It also adds a logout listener that releases the manager. The helper is
 * built from the local user id, so that id must be set before the database is opened.
 */
package com.garbenor.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garbenor.compat.NameConflictCompat;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.LogoutAfterListener;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.DatabaseManager;
import com.garbenor.im.IMKernel;

public class IMDatabaseManager extends DatabaseManager{

	/**
	 * Created before the static block below runs, because static initializers run in textual
	 * order.
	 */
	private static IMDatabaseManager sInstance = new IMDatabaseManager();
	
	static{
		XApplication.addManager(new LogoutAfterListener() {
			
			@Override
			public boolean logoutAfter() {
				IMDatabaseManager.getInstance().release();
				return false;
			}
		});
	}
	
	public static IMDatabaseManager getInstance(){
		return sInstance;
	}
	
	private IMDatabaseManager(){
		AndroidEventManager androidEventManager = AndroidEventManager.getInstance();
		androidEventManager.registerEventRunner(EventCode.DB_SaveMessage, new MessageSaveRunner());
		androidEventManager.registerEventRunner(EventCode.DB_DeleteMessage, new MessageDeleteRunner());
		androidEventManager.registerEventRunner(EventCode.DB_SaveAllMessage, new MessageSaveAllRunner());
	}
	
	public void initial(String userid){
		// Only releases, so the next helper is built from the user IMKernel reports.
		release();
	}
	
	@Override
	protected SQLiteOpenHelper onInitDBHelper() {
		String userid = IMKernel.getLocalUser();
		if(TextUtils.isEmpty(userid)){
			// Fails fast rather than opening a database with no owner.
			throw new IllegalStateException("user is not inited");
		}
		// The formatted user id is the database file name, so each user gets a separate file.
		return new DBUserHelper(XApplication.getApplication(), NameConflictCompat.formatKey(userid));
	}
	
	private static class DBUserHelper extends SQLiteOpenHelper{
		
		private static final int DB_VERSION = 1;
		
		public DBUserHelper(Context context,String userid) {
			super(context, userid, null, DB_VERSION);
		}

		/**
		 * Version 1 with empty create and upgrade hooks, so this helper defines no tables itself.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}	
	}
}
