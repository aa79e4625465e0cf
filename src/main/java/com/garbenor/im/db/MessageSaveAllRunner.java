/*
 * Saves a list of messages (event parameters: the chat id, then the List of XMessage) in one
 * transaction.
 */
package com.garbenor.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;

import java.util.List;

public class MessageSaveAllRunner implements EventManager.OnEventRunner {

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		String chatId = (String) event.getParamAtIndex(0);
		List<XMessage> messages = event.findParam(List.class);
		SQLiteDatabase db = IMDatabaseManager.getInstance().getWritableDatabase();
		db.beginTransaction();
		try {
			for (XMessage m : messages) {
				MessageSaveRunner.save(db, chatId, m);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		event.setSuccess(true);
	}
}
