/*
 * Names the host account provider's authority, tables, columns and URIs, plus the SQL that creates
 * the account table. Each content URI is the authority base with the table name added as a single
 * path segment.
 */
package com.garbenor.app.account;

import android.net.Uri;

public class DBTables {

	public static class Account{
		public static final String AUTHORITY="com.garbenor.host.account";
		public static final String ID="id";
		public static final String PACKAGE_NAME="package_name";
		public static final String CODE = "code";
		public static final String INFO = "info";
		public static final String DESCRIPTION = "description";
		
		/**
		 * Projection for the account table; "data" is the BLOB column.
		 */
		public static final String[] ALL_COLUMN = new String[]{
			ID,PACKAGE_NAME,CODE,INFO,DESCRIPTION,"data"
		};
		
		/**
		 * The settings projection has name and value columns in place of code.
		 */
		public static final String[] SETTINGS_ALL_COLUMN = new String[]{
			ID,PACKAGE_NAME,"name","value",INFO,DESCRIPTION,"data"
		};
		public static final String TABLE_NAME = "host_account";
		public static final String TABLE_NAME_SETTINGS = "host_account_settings";
		/**
		 * id is the primary key, so there is one row per id. update_time is created here but is
		 * not part of ALL_COLUMN.
		 */
		public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+" ("
				+ID+" TEXT PRIMARY KEY, "
				+"update_time INTEGER, "
				+PACKAGE_NAME+" TEXT, "
				+CODE+" TEXT, "
				+DESCRIPTION+" TEXT, "
				+INFO+" TEXT, "
				+"data BLOB"
				+")";
		public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+AUTHORITY);
		public static final Uri CONTENT_URI=BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
		public static final Uri CONTENT_URI_SETTINGS=BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME_SETTINGS).build();
	}
}
