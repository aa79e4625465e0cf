/*
 * Chat messages over the IM connection. Registered as an IMServicePlugin, it is made part of the
 * running IM system: on login it keeps the connection and listens for chat messages; each one
 * received is saved to the chat's table, reported as a recent chat and pushed to the open chat
 * screens (event EVENT_RECEIVE). send() writes a message to the server and saves it; a photo or
 * file message carries its type, url and size as message properties, its file name as the text. Login, loss
 * of connection and a login from elsewhere are passed on as IM_Login, IM_ConnectionInterrupt and
 * IM_Conflict (the conflict screen of ActivityType is opened).
 */
package com.garbenor.im.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMServicePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.messageviewprovider.XMessageTypes;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class ChatMessagePlugin extends IMBasePlugin implements IMServicePlugin {

	public static final String EVENT_RECEIVE = "im_receive_chat_message";

	private static final ChatMessagePlugin sInstance = new ChatMessagePlugin();

	private static volatile Connection sConnection;

	public static ChatMessagePlugin getInstance() {
		return sInstance;
	}

	@Override
	public IMBasePlugin createIMPlugin() {
		return new ChatMessagePlugin();
	}

	public static boolean isConnected() {
		Connection c = sConnection;
		return c != null && c.isAuthenticated();
	}

	@Override
	protected void onLoginGet(Connection connection) {
		sConnection = connection;
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onReceive((Message) packet);
			}
		}, new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && ((Message) packet).getBody() != null
						&& (((Message) packet).getType() == Message.Type.chat
						|| ((Message) packet).getType() == Message.Type.groupchat
						|| ((Message) packet).getType() == Message.Type.normal);
			}
		});
		runOnMain(EventCode.IM_Login, true);
	}

	@Override
	protected void onConnectionClosedOnError(Exception e) {
		sConnection = null;
		runOnMain(EventCode.IM_ConnectionInterrupt, true);
	}

	@Override
	protected void onConflict() {
		sConnection = null;
		showConflict();
	}

	/** Tells of a login from elsewhere (IM_Conflict) and opens the conflict screen of ActivityType. */
	public static void showConflict() {
		runOnMain(EventCode.IM_Conflict, true);
		final Class<?> c = ActivityType.getActivityClass(ActivityType.ConflictActivity);
		if (c != null) {
			XApplication.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(XApplication.getApplication(), c);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					XApplication.getApplication().startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		sConnection = null;
	}

	private static void runOnMain(final int code, final boolean success) {
		XApplication.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AndroidEventManager.getInstance().runEvent(code, success);
			}
		});
	}

	private void onReceive(Message m) {
		String from = m.getFrom();
		boolean group = m.getType() == Message.Type.groupchat;
		String user = group ? StringUtils.parseResource(from) : StringUtils.parseName(from);
		String chatId = group ? StringUtils.parseName(from) : user;
		if (group && TextUtils.equals(user, StringUtils.parseName(sConnection == null ? null : sConnection.getUser()))) {
			return;
		}
		Object type = m.getProperty("type");
		final XMessage msg = IMGlobalSetting.msgFactory.createXMessage(
				m.getPacketID() == null ? XMessage.buildMessageId() : m.getPacketID(),
				type instanceof Integer ? (Integer) type : XMessageTypes.TEXT);
		msg.setContent(m.getBody());
		if (type != null) {
			msg.setUrl((String) m.getProperty("url"));
			msg.setName(m.getBody());
			msg.setFileSize(m.getProperty("size") instanceof Long ? (Long) m.getProperty("size") : 0);
		}
		msg.setUserId(user);
		msg.setUserName(senderName(user));
		if (group) {
			msg.setGroupId(chatId);
		}
		msg.setFromSelf(false);
		msg.setSendSuccess(true);
		msg.setSendTime(XApplication.getFixSystemTime());
		final String id = chatId;
		XApplication.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, id, msg);
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, new Object[] { msg });
				AndroidEventManager.getInstance().runEvent(EVENT_RECEIVE, id, msg);
			}
		});
	}

	/** The sender's name as the roster has it, else as his card has it (asked of the server when not kept). */
	private static String senderName(String user) {
		if (RosterServicePlugin.getInterface().getContact(user) == null) {
			VCardProvider.getInstance().loadVCard(user, false);
		}
		return nameOf(user);
	}

	/** A user's name as the roster has it, else as his kept card has it, else his id. */
	public static String nameOf(String user) {
		IMContact contact = RosterServicePlugin.getInterface().getContact(user);
		if (contact != null && !TextUtils.isEmpty(contact.getName())) {
			return contact.getName();
		}
		return VCardProvider.getInstance().getCacheName(user);
	}

	/**
	 * Sends msg's text (and a photo's or file's properties) to chatId (a user, or a group room when
	 * group) and saves it; false when there is no connection (the message is saved as not sent).
	 */
	public static boolean send(String chatId, boolean group, XMessage msg) {
		Connection c = sConnection;
		boolean sent = false;
		if (c != null && c.isAuthenticated()) {
			String domain = c.getServiceName();
			Message m = new Message(group ? chatId + "@conference." + domain : chatId + "@" + domain,
					group ? Message.Type.groupchat : Message.Type.chat);
			m.setPacketID(msg.getId());
			m.setBody(msg.getContent());
			if (msg.getType() != XMessageTypes.TEXT && msg.getUrl() != null) {
				m.setProperty("type", msg.getType());
				m.setProperty("url", msg.getUrl());
				m.setProperty("size", msg.getFileSize());
			}
			try {
				c.sendPacket(m);
				sent = true;
			} catch (Exception e) {
				sent = false;
			}
		}
		msg.setSendSuccess(sent);
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, chatId, msg);
		// the chat's id goes along: an own message's user id is the sender's
		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, msg, chatId);
		return sent;
	}
}
