/*
 * SQLite helpers: a table-existence check against sqlite_master, an insert that creates a missing
 * table and retries once, and a transaction wrapper. Callers supply the create statement and the
 * transaction body through the two nested interfaces.
 */
package com.garbenor.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

	/**
	 * Binds the trimmed name as a parameter and counts matching table rows. Any exception is
	 * printed and reported as false, and the cursor is closed on every path.
	 */
	public static boolean tabbleIsExist(String tableName ,SQLiteDatabase database){ 
        boolean result = false; 
        Cursor cursor = null; 
        try {
        	String sql = "select count(*) as c from Sqlite_master  where type ='table' "
        			+ "and name = ?";
        	cursor = database.rawQuery(sql, new String[]{tableName.trim()}); 
            if(cursor.moveToNext()){ 
                int count = cursor.getInt(0); 
                if(count>0){ 
                    result = true; 
                } 
               
            } 
         } catch (Exception e) { 
             e.printStackTrace();
         }finally{ 
        	 if(cursor != null){
        		 cursor.close(); 
        	 }
         }
       return result;
	}
	
	public static void safeInsert(SQLiteDatabase database,String table,
			ContentValues values,CreateTableSqlProvider provider){
		long ret = database.insert(table, null, values);
		// An insert result of -1 means failure. The table is created and the insert repeated only
		// when a provider is given and the table is absent; any other failure is left as is.
		if(ret == -1 && provider != null){
			if(!tabbleIsExist(table, database)){
				database.execSQL(provider.getCreateTableSql());
				database.insert(table, null, values);
			}
		}
	}
	
	public static void startTransaction(SQLiteDatabase db,TransactionExecutor executor){
		db.beginTransaction();
        try {
        	// If the executor throws, setTransactionSuccessful is skipped, so endTransaction rolls
        	// the work back while the exception propagates.
        	executor.onExecuteTransaction(db);
        	db.setTransactionSuccessful();
        } finally {
        	db.endTransaction();
        }
	}
	
	public interface CreateTableSqlProvider{
		public String getCreateTableSql();
	}
	
	public interface TransactionExecutor{
		public void onExecuteTransaction(SQLiteDatabase db);
	}
}
