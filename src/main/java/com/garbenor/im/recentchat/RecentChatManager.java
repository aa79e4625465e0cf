/*
 * The recent-chat list of the logged-in user. Every message run through EventCode.HandleRecentChat
 * (received, sent, or made up by a module such as the fence warnings) updates the row of its chat:
 * name, text, time, and one more unread when it comes from someone else unread. Rows are kept in
 * the private database (RecentChatDBUtils) and read back on first use after a login. Modules
 * register constant ids (their feeds) so those rows are always listed.
 */
package com.garbenor.im.recentchat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.LogoutAfterListener;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.DBUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.DBColumns;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatMessagePlugin;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecentChatManager implements EventManager.OnEventRunner, LogoutAfterListener {

	private static RecentChatManager sInstance;

	public static synchronized RecentChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecentChatManager();
		}
		return sInstance;
	}

	private final Map<String, RecentChat> mMapIdToRecentChat = new LinkedHashMap<String, RecentChat>();
	/** The constant rows' ids, each with the name its row shows until a message names it (or null). */
	private final Map<String, String> mConstantIds = new LinkedHashMap<String, String>();
	private boolean mLoaded;

	private RecentChatManager() {
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HandleRecentChat, this);
		XApplication.addManager(this);
	}

	public synchronized void registerConstantId(String id) {
		mConstantIds.putIfAbsent(id, null);
	}

	/** A constant id whose row, until a message names it, shows name. */
	public synchronized void registerConstantId(String id, String name) {
		mConstantIds.put(id, name);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		XMessage message = event.findParam(XMessage.class);
		if (message == null) {
			return;
		}
		RecentChat rc = handleMessage(message, event.findParam(String.class));
		event.addReturnParam(rc);
		event.setSuccess(true);
	}

	/** chatId: the chat the message was sent in, when the sender tells it; else taken from the message. */
	synchronized RecentChat handleMessage(XMessage message, String chatId) {
		load();
		String id = chatId != null ? chatId : XMessageRecentChatProvider.getId(message);
		RecentChat rc = mMapIdToRecentChat.remove(id);
		if (rc == null) {
			rc = new RecentChat(id);
		}
		XMessageRecentChatProvider.fill(rc, message);
		if (!message.isFromSelf() && !message.isReaded()) {
			rc.setUnreadMessageCount(rc.getUnreadMessageCount() + 1);
		}
		mMapIdToRecentChat.put(id, rc);
		RecentChatDBUtils.saveRecentChatDb(rc);
		return rc;
	}

	public synchronized void clearUnreadMessageCount(String id) {
		load();
		RecentChat rc = mMapIdToRecentChat.get(id);
		if (rc != null && rc.getUnreadMessageCount() != 0) {
			rc.setUnreadMessageCount(0);
			RecentChatDBUtils.saveRecentChatDb(rc);
		}
	}

	/** Hands the chat (made when absent) to callback; a true answer saves it. */
	public synchronized void editRecentChat(String id, RecentChatEditCallback callback) {
		load();
		RecentChat rc = mMapIdToRecentChat.get(id);
		boolean isNew = rc == null;
		if (isNew) {
			rc = new RecentChat(id);
		}
		if (callback.onEditRecentChat(rc)) {
			if (isNew) {
				mMapIdToRecentChat.put(id, rc);
			}
			RecentChatDBUtils.saveRecentChatDb(rc);
		}
	}

	public synchronized RecentChat getRecentChat(String id) {
		load();
		return mMapIdToRecentChat.get(id);
	}

	/**
	 * The chats, newest first, with a row for every constant id; a group chat is named as the roster
	 * names it now, a colleague still named by his id as the roster or his card names him.
	 */
	public synchronized List<RecentChat> getRecentChats() {
		load();
		for (RecentChat rc : mMapIdToRecentChat.values()) {
			IMGroup group = RosterServicePlugin.getInterface().getGroup(rc.getId());
			String name = group != null ? group.getName() : rc.getActivityType() == ActivityType.SingleChat
					&& rc.getId().equals(rc.getName()) ? ChatMessagePlugin.nameOf(rc.getId()) : null;
			if (!TextUtils.isEmpty(name) && !name.equals(rc.getName())) {
				rc.setName(name);
				RecentChatDBUtils.saveRecentChatDb(rc);
			}
		}
		for (String id : mConstantIds.keySet()) {
			if (!mMapIdToRecentChat.containsKey(id)) {
				RecentChat rc = new RecentChat(id);
				rc.setName(mConstantIds.get(id));
				mMapIdToRecentChat.put(id, rc);
			}
		}
		List<RecentChat> ret = new ArrayList<RecentChat>(mMapIdToRecentChat.values());
		Collections.sort(ret, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				return Long.compare(rhs.getTime(), lhs.getTime());
			}
		});
		return ret;
	}

	public synchronized int getUnreadMessageTotalCount() {
		load();
		int count = 0;
		for (RecentChat rc : mMapIdToRecentChat.values()) {
			count += rc.getUnreadMessageCount();
		}
		return count;
	}

	@Override
	public synchronized boolean logoutAfter() {
		mMapIdToRecentChat.clear();
		mLoaded = false;
		return false;
	}

	private void load() {
		if (mLoaded) {
			return;
		}
		SQLiteDatabase db = XApplication.getInstance().getPrivateDatabaseManager().getWritableDatabase();
		String table = DBColumns.RecentChatDB.formatTableName();
		if (!DBUtils.tabbleIsExist(table, db)) {
			// a new user's database: the table the saves update is made here
			db.execSQL(RecentChatDBUtils.createTableSql());
			mLoaded = true;
			return;
		}
		Cursor c = db.query(table, new String[] { "userid", "name", "content", "activitytype",
				"unreadcount", "extraobj", "updatetime" }, null, null, null, null, "updatetime ASC");
		try {
			while (c.moveToNext()) {
				RecentChat rc = new RecentChat(c.getString(0));
				rc.setName(c.getString(1));
				rc.setContent(c.getString(2));
				rc.setActivityType(c.getInt(3));
				rc.setUnreadMessageCount(c.getInt(4));
				byte[] data = c.getBlob(5);
				if (data != null) {
					rc.loadExtraObj(toObject(data));
				}
				rc.setTime(c.getLong(6));
				mMapIdToRecentChat.put(rc.getId(), rc);
			}
		} finally {
			c.close();
		}
		mLoaded = true;
	}

	private static Object toObject(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
