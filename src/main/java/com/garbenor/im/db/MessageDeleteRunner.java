/*
 * Deletes one message (event parameters: the chat id, then the message id) from the chat's table.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

public class MessageDeleteRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String chatId = (String) event.getParamAtIndex(0);
		String msgId = (String) event.getParamAtIndex(1);
		SQLiteDatabase db = IMDatabaseManager.getInstance().getWritableDatabase();
		String table = DBColumns.MessageDB.formatTableName(chatId);
		db.execSQL(DBColumns.MessageDB.createTableSql(table));
		db.delete(table, DBColumns.MessageDB.COLUMN_ID + "=?", new String[]{msgId});
		event.setSuccess(true);
	}
}
