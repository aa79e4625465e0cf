/*
 * Reads account and settings rows from the host content provider through the application's
 * ContentResolver. Single lookups match the argument against the id or package_name column and
 * build an AppInfo or Settings from the first row returned. queryAll builds an AppInfo from every
 * row. A thrown error is printed and gives null, or for queryAll the list gathered so far.
 */
package com.garbenor.app.account;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

public class AccountOperator {

	private static final Uri URI = DBTables.Account.CONTENT_URI;
	private static final Uri URI_SETTINGS = DBTables.Account.CONTENT_URI_SETTINGS;
	
	private AccountOperator(){}
	
	public static AppInfo queryByPackageName(String packageName){
		try{
			ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
			// The same value binds both placeholders, so a caller may pass either a row id or a
			// package name. When several rows match, only the first is used.
			Cursor cursor = contentResolver.query(URI, DBTables.Account.ALL_COLUMN, 
					DBTables.Account.ID+" = ? or "+DBTables.Account.PACKAGE_NAME+" = ?", 
					new String[]{packageName,packageName}, null);
			AppInfo info = null;
			if(cursor != null && cursor.moveToNext()){
				info = new AppInfo(cursor);
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
    		return info;
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Settings querySettingsByPackagename(String packageName){
		try{
			ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
			Cursor cursor = contentResolver.query(URI_SETTINGS, DBTables.Account.SETTINGS_ALL_COLUMN, 
					DBTables.Account.ID+" = ? or "+DBTables.Account.PACKAGE_NAME+" = ?", 
					new String[]{packageName,packageName}, null);
			Settings settings = null;
			if(cursor != null && cursor.moveToNext()){
				settings = new Settings(cursor);
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
    		return settings;
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<AppInfo> queryAll(){
		List<AppInfo> list = new ArrayList<AppInfo>();
		try{
			ContentResolver contentResolver = XApplication.getApplication().getContentResolver();
			// There is no selection, so every row is returned. An empty table or a null cursor
			// yields an empty list, never null.
			Cursor cursor = contentResolver.query(URI, DBTables.Account.ALL_COLUMN, 
					null, new String[0], null);
			while(cursor != null && cursor.moveToNext()){
				AppInfo info = new AppInfo(cursor);
				list.add(info);
			}
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		return list;
	}
}
