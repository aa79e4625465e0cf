/*
 * Tables of the per-user IM database and their columns.
 */
package com.garbenor.im.db;

public class DBColumns {

	public static class RecentChatDB {
		public static final String TABLENAME = "recentchat";

		public static String formatTableName() {
			return TABLENAME;
		}
	}

	/** Messages of one chat, one table per chat id. */
	public static class MessageDB {
		public static final String TABLE_PREFIX = "message_";
		public static final String COLUMN_ID = "msgid";
		public static final String COLUMN_DATA = "data";
		public static final String COLUMN_SENDTIME = "sendtime";

		/** Table of the chat; ids keep only letters, digits and '_'. */
		public static String formatTableName(String chatId) {
			return TABLE_PREFIX + (chatId == null ? "" : chatId.replaceAll("[^A-Za-z0-9_]", "_"));
		}

		public static String createTableSql(String table) {
			return "CREATE TABLE IF NOT EXISTS " + table + " (" + COLUMN_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_SENDTIME + " INTEGER, " + COLUMN_DATA + " BLOB)";
		}
	}
}
