/*
 * Turns a message into its recent-chat row (id, name, text, time, screen type) and keeps, per
 * chat id, the provider that says whether a new message of that chat is notified (a settings
 * switch such as "push_fence_warning").
 */
package com.garbenor.im.recentchat;

import android.text.TextUtils;

import com.garbenor.core.vcard.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;

import java.util.concurrent.ConcurrentHashMap;

public class XMessageRecentChatProvider {

	public interface MessageNotifyProvider {
		boolean isNotify(XMessage message);
	}

	private static final ConcurrentHashMap<String, MessageNotifyProvider> sNotifyProviders =
			new ConcurrentHashMap<String, MessageNotifyProvider>();

	public static void registerMessageNotifyProvider(String id, MessageNotifyProvider provider) {
		sNotifyProviders.put(id, provider);
	}

	/** True unless the chat's provider turns the message's notification off. */
	public static boolean isNotify(XMessage message) {
		MessageNotifyProvider p = sNotifyProviders.get(getId(message));
		return p == null || p.isNotify(message);
	}

	/** The chat a message belongs to: its group, else the other user. */
	public static String getId(XMessage message) {
		return TextUtils.isEmpty(message.getGroupId()) ? message.getUserId() : message.getGroupId();
	}

	/**
	 * Copies the message's text and time into rc, and its name when rc has none (a group's from
	 * the roster, a single chat's from its card) or it is another user's message in a single chat.
	 */
	public static void fill(RecentChat rc, XMessage message) {
		boolean group = !TextUtils.isEmpty(message.getGroupId());
		if (!group && !message.isFromSelf() && !TextUtils.isEmpty(message.getUserName())) {
			rc.setName(message.getUserName());
		} else if (TextUtils.isEmpty(rc.getName())) {
			IMGroup g = group ? RosterServicePlugin.getInterface().getGroup(message.getGroupId()) : null;
			rc.setName(group ? (g == null ? message.getGroupId() : g.getName()) : VCardProvider.getInstance().getCacheName(rc.getId()));
		}
		if (rc.getActivityType() == 0) {
			rc.setActivityType(group ? ActivityType.GroupChat : ActivityType.SingleChat);
		}
		rc.setContent(message.getContent());
		rc.setTime(message.getSendTime());
	}
}
