/*
 * Contacts and group chats of the logged-in IM user. After login it reads the roster (the
 * contacts) and the rooms of the conference service (the group chats) from the server, and
 * pushes IM_GroupChatListChanged. getInterface answers from the running plugin, or empty before
 * any login.
 */
package com.garbenor.im.extention.roster;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMBasePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class RosterServicePlugin extends IMBasePlugin {

	public static final int IM_GroupChatListChanged = Codes.IM_GroupChatListChanged;
	public static final int IM_ChangeGroupChatName = Codes.IM_ChangeGroupChatName;
	public static final int IM_DeleteGroupChat = Codes.IM_DeleteGroupChat;
	public static final int IM_DeleteGroupChatMember = Codes.IM_DeleteGroupChatMember;
	public static final int IM_QuitGroupChat = Codes.IM_QuitGroupChat;

	private static class Codes extends EventCode {
		static final int IM_GroupChatListChanged = ++CODE_INC;
		static final int IM_ChangeGroupChatName = ++CODE_INC;
		static final int IM_DeleteGroupChat = ++CODE_INC;
		static final int IM_DeleteGroupChatMember = ++CODE_INC;
		static final int IM_QuitGroupChat = ++CODE_INC;
	}

	public interface RosterInterface {
		IMContact getContact(String id);

		Collection<IMContact> getFriends();

		IMGroup getGroup(String id);

		Collection<IMGroup> getGroups();
	}

	private static volatile RosterServicePlugin sRunning;

	private static final RosterServicePlugin EMPTY = new RosterServicePlugin();

	public static RosterInterface getInterface() {
		RosterServicePlugin running = sRunning;
		return (running != null ? running : EMPTY).mInterface;
	}

	private final Map<String, IMContact> mContacts = new LinkedHashMap<String, IMContact>();
	private final Map<String, IMGroup> mGroups = new LinkedHashMap<String, IMGroup>();

	private final RosterInterface mInterface = new RosterInterface() {
		@Override
		public IMContact getContact(String id) {
			synchronized (mContacts) {
				return mContacts.get(id);
			}
		}

		@Override
		public Collection<IMContact> getFriends() {
			synchronized (mContacts) {
				return new ArrayList<IMContact>(mContacts.values());
			}
		}

		@Override
		public IMGroup getGroup(String id) {
			synchronized (mGroups) {
				return mGroups.get(id);
			}
		}

		@Override
		public Collection<IMGroup> getGroups() {
			synchronized (mGroups) {
				return new ArrayList<IMGroup>(mGroups.values());
			}
		}
	};

	@Override
	protected void onLoginGet(Connection connection) {
		sRunning = this;
		Roster roster = connection.getRoster();
		try {
			roster.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (mContacts) {
			mContacts.clear();
			for (RosterEntry entry : roster.getEntries()) {
				String id = StringUtils.parseName(entry.getUser());
				mContacts.put(id, new IMContact(id, entry.getName() != null ? entry.getName() : id));
			}
		}
		DiscoverItems disco = new DiscoverItems();
		disco.setTo("conference." + connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(disco.getPacketID()));
		connection.sendPacket(disco);
		DiscoverItems items = (DiscoverItems) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		synchronized (mGroups) {
			mGroups.clear();
			if (items != null) {
				java.util.Iterator<DiscoverItems.Item> it = items.getItems();
				while (it.hasNext()) {
					DiscoverItems.Item item = it.next();
					String id = StringUtils.parseName(item.getEntityID());
					mGroups.put(id, new IMGroup(id, item.getName() != null ? item.getName() : id));
				}
			}
		}
		AndroidEventManager.getInstance().pushEvent(IM_GroupChatListChanged);
	}

	@Override
	protected void onDestroy() {
		if (sRunning == this) {
			sRunning = null;
		}
	}
}
