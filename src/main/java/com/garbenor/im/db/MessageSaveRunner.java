/*
 * Saves one message (event parameter: the chat id, then the XMessage) into the chat's table of
 * the user's IM database, replacing a stored one with the same id.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class MessageSaveRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String chatId = (String) event.getParamAtIndex(0);
		XMessage message = event.findParam(XMessage.class);
		save(IMDatabaseManager.getInstance().getWritableDatabase(), chatId, message);
		event.setSuccess(true);
	}

	static void save(SQLiteDatabase db, String chatId, XMessage message) throws Exception {
		String table = DBColumns.MessageDB.formatTableName(chatId);
		db.execSQL(DBColumns.MessageDB.createTableSql(table));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(message);
		out.close();
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.MessageDB.COLUMN_ID, message.getId());
		cv.put(DBColumns.MessageDB.COLUMN_SENDTIME, message.getSendTime());
		cv.put(DBColumns.MessageDB.COLUMN_DATA, bytes.toByteArray());
		db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
