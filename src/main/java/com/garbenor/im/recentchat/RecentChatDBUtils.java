/*
 * Stores recent chats in one table keyed by userid, sending every change to the XDB singleton as a
 * write request. Saving tries an update first, inserts only when no row matched, and creates the
 * table if needed. Replacing wipes the table and reinserts a whole list in one transaction. Saving
 * serializes extraobj only when its changed flag is set, so an unchanged object keeps its stored
 * blob on update; replacing writes every chat's object, as its old row is gone. Both clear the flag.
 */
package com.garbenor.im.recentchat;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.garbenor.core.db.DBUtils;
import com.garbenor.core.db.XDB;
import com.garbenor.im.db.DBColumns;
import com.garbenor.utils.SystemUtils;

import java.util.List;
import java.util.Map;

class RecentChatDBUtils {
	
	public static void deleteRecentChatDb(final String id){
		// An empty or null id clears every row; any other id deletes only that user's row.
		if(TextUtils.isEmpty(id)){
			XDB.getInstance().deleteAll(DBColumns.RecentChatDB.formatTableName(), true);
		}else{
			XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
				
				@Override
				public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper cursorHelper)
						throws SQLiteException {
					db.delete(DBColumns.RecentChatDB.formatTableName()
							, "userid=?"
							, new String[]{id});
				}
			}, true);
		}
	}
	
	public static void saveRecentChatDb(final RecentChat rc){
		XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
			
			@Override
			public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper cursorHelper) throws SQLiteException {
				
				ContentValues cv = new ContentValues();
				cv.put("name", rc.getName());
				cv.put("unreadcount", rc.getUnreadMessageCount());
				cv.put("updatetime", rc.getTime());
				cv.put("content", rc.getContent());
				// The flag is cleared in finally even when serialization throws, so a failed
				// object is not retried on the next save.
				if(rc.isExtraObjChanged() && rc.getExtraObj() != null){
					try {
						byte[] data = SystemUtils.objectToByteArray(rc.getExtraObj());
						cv.put("extraobj", data);
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						rc.setExtraObjChanged(false);
					}
				}
				
				try{
					boolean bNeedInsert = false;
					String tableName = DBColumns.RecentChatDB.formatTableName();
					String whereClause = "userid=?";
					// The update values leave out userid and activitytype, so an existing row
					// keeps its original activitytype.
					int update = db.update(tableName
							, cv
							, whereClause
							, new String[]{String.valueOf(rc.getId())});
					// Zero rows updated means the user has no row yet. The key and activitytype
					// are added only for that insert.
					if(update <= 0){
						cv.put("userid", rc.getId());
						cv.put("activitytype", rc.getActivityType());
						bNeedInsert = true;
					}
					if(bNeedInsert){
						DBUtils.safeInsert(db, tableName,cv , new DBUtils.CreateTableSqlProvider() {
							
							@Override
							public String getCreateTableSql() {
								return createTableSql();
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
					// This recovers only from a missing table, by creating it and inserting the
					// same values. Any other failure is logged and dropped.
					if(!DBUtils.tabbleIsExist(DBColumns.RecentChatDB.formatTableName(), db)){
						cv.put("userid", rc.getId());
						cv.put("activitytype", rc.getActivityType());
						db.execSQL(createTableSql());
						db.insert(DBColumns.RecentChatDB.formatTableName(), null, cv);
				    }
				}
			}
		}, true);
	}
	
	public static void replaceAll(final List<RecentChat> rcs,final Map<String, RecentChat> mapUnreads){
		// 覆盖当前全部
		XDB.getInstance().requestWrite(new XDB.WriteExecutor() {
			
			@Override
			public void onExecuteWrite(SQLiteDatabase db, XDB.CursorHelper cursorHelper)
					throws SQLiteException {
				// The table must exist before the delete, since SQLite rejects a delete on a
				// missing table.
				if(!DBUtils.tabbleIsExist(DBColumns.RecentChatDB.formatTableName(), db)){
			        db.execSQL(createTableSql());
			    }
				db.delete(DBColumns.RecentChatDB.formatTableName(), null, null);
				
				DBUtils.startTransaction(db, new DBUtils.TransactionExecutor() {
					
					@Override
					public void onExecuteTransaction(SQLiteDatabase db) {
						for(RecentChat r : rcs){
							ContentValues cv = new ContentValues();
							cv.put("userid", r.getId());
							cv.put("name", r.getName());
							cv.put("content", r.getContent());
							cv.put("activitytype", r.getActivityType());
							cv.put("updatetime", r.getTime());
	
							// Unread counts come only from the map, so a chat absent from it gets
							// no unreadcount value in its new row.
							RecentChat unr = mapUnreads.get(r.getId());
							if(unr != null){
								cv.put("unreadcount", unr.getUnreadMessageCount());
							}
							if(r.getExtraObj() != null){
								try {
									byte[] data = SystemUtils.objectToByteArray(r.getExtraObj());
									cv.put("extraobj", data);
									
								} catch (Exception e) {
									e.printStackTrace();
								}finally{
									r.setExtraObjChanged(false);
								}
							}
							db.insert(DBColumns.RecentChatDB.formatTableName(), null, cv);
						}
					}
				});
			}
		}, true);
	}
	
	/**
	 * userid is the primary key, so each chat id has at most one row. These column names must
	 * match the literals used by the write methods.
	 */
	public static String createTableSql(){
		return "CREATE TABLE "+DBColumns.RecentChatDB.formatTableName()+
	    		" ("+
	    			    		"userid"+" TEXT PRIMARY KEY"+
	    			    		", "+"name"+" TEXT"+
	    			    		", "+"content"+" TEXT"+
	    			    		", "+"activitytype"+" INTEGER"+
	    			    		", "+"unreadcount"+" INTEGER"+
	    			    		", "+"extraobj"+" BLOB"+
	    			    		", "+"updatetime"+" INTEGER"+
	    			    		
				   ");"
	    			    		;
	}
}
