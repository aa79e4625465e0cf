/*
 * Contacts and group chats of the logged-in IM user. After login it reads the roster (the
 * contacts, as they come: IM_GroupChatListChanged tells the screens), then, and again on
 * IM_LoadGroupChats (after a group is made over HTTP), the rooms
 * of the conference service (the group chats) with their owners (role "1") and members (role
 * "0") from the server, and pushes IM_GroupChatListChanged with the groups.
 * It runs the group chat operations the screens push: rename (the room form's name), delete (the
 * owner destroys the room), remove members and quit (membership revoked, one's own when
 * quitting); each changes the list and pushes IM_GroupChatListChanged again. getInterface
 * answers from the running plugin, or empty before any login.
 */
package com.garbenor.im.extention.roster;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class RosterServicePlugin extends IMBasePlugin {

	public static final int IM_GroupChatListChanged = Codes.IM_GroupChatListChanged;
	public static final int IM_ChangeGroupChatName = Codes.IM_ChangeGroupChatName;
	public static final int IM_DeleteGroupChat = Codes.IM_DeleteGroupChat;
	public static final int IM_DeleteGroupChatMember = Codes.IM_DeleteGroupChatMember;
	public static final int IM_QuitGroupChat = Codes.IM_QuitGroupChat;
	/** Reads the rooms again, for a group made outside the IM connection (no params). */
	public static final int IM_LoadGroupChats = Codes.IM_LoadGroupChats;

	private static class Codes extends EventCode {
		static final int IM_GroupChatListChanged = ++CODE_INC;
		static final int IM_ChangeGroupChatName = ++CODE_INC;
		static final int IM_DeleteGroupChat = ++CODE_INC;
		static final int IM_DeleteGroupChatMember = ++CODE_INC;
		static final int IM_QuitGroupChat = ++CODE_INC;
		static final int IM_LoadGroupChats = ++CODE_INC;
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
	protected void onAttachService(IMSystem service) {
		super.onAttachService(service);
		GroupChatRunner runner = new GroupChatRunner();
		AndroidEventManager.getInstance().registerEventRunner(IM_ChangeGroupChatName, runner);
		AndroidEventManager.getInstance().registerEventRunner(IM_DeleteGroupChat, runner);
		AndroidEventManager.getInstance().registerEventRunner(IM_DeleteGroupChatMember, runner);
		AndroidEventManager.getInstance().registerEventRunner(IM_QuitGroupChat, runner);
		AndroidEventManager.getInstance().registerEventRunner(IM_LoadGroupChats, runner);
	}

	@Override
	protected void onLoginGet(Connection connection) {
		sRunning = this;
		final Roster roster = connection.getRoster();
		// reload() only asks: the contacts are read when the roster comes, and the screens told
		roster.addRosterListener(new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addresses) {
				readContacts(roster);
				AndroidEventManager.getInstance().pushEvent(IM_GroupChatListChanged, mInterface.getGroups());
			}

			@Override
			public void entriesUpdated(Collection<String> addresses) {
				entriesAdded(addresses);
			}

			@Override
			public void entriesDeleted(Collection<String> addresses) {
				entriesAdded(addresses);
			}

			@Override
			public void presenceChanged(Presence presence) {
			}
		});
		try {
			roster.reload();
		} catch (Exception e) {
			e.printStackTrace();
		}
		readContacts(roster);
		loadGroups(connection);
	}

	private void readContacts(Roster roster) {
		synchronized (mContacts) {
			mContacts.clear();
			for (RosterEntry entry : roster.getEntries()) {
				String id = StringUtils.parseName(entry.getUser());
				mContacts.put(id, new IMContact(id, entry.getName() != null ? entry.getName() : id));
			}
		}
	}

	private void loadGroups(Connection connection) {
		DiscoverItems disco = new DiscoverItems();
		disco.setTo("conference." + connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(disco.getPacketID()));
		connection.sendPacket(disco);
		DiscoverItems items = (DiscoverItems) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		List<IMGroup> groups = new ArrayList<IMGroup>();
		if (items != null) {
			java.util.Iterator<DiscoverItems.Item> it = items.getItems();
			while (it.hasNext()) {
				DiscoverItems.Item item = it.next();
				String id = StringUtils.parseName(item.getEntityID());
				IMGroup group = new IMGroup(id, item.getName() != null ? item.getName() : id);
				MultiUserChat muc = new MultiUserChat(connection, item.getEntityID());
				try {
					putMembers(group, muc.getOwners(), "1");
					putMembers(group, muc.getMembers(), "0");
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				groups.add(group);
			}
		}
		synchronized (mGroups) {
			mGroups.clear();
			for (IMGroup group : groups) {
				mGroups.put(group.getId(), group);
			}
		}
		AndroidEventManager.getInstance().pushEvent(IM_GroupChatListChanged, mInterface.getGroups());
	}

	private void putMembers(IMGroup group, Collection<Affiliate> affiliates, String role) {
		for (Affiliate a : affiliates) {
			String id = StringUtils.parseName(a.getJid());
			IMContact contact = mInterface.getContact(id);
			group.putMember(contact != null ? contact
					: new IMContact(id, a.getNick() != null ? a.getNick() : id), role);
		}
	}

	/**
	 * The group chat operations, on the group's room: params are the group id, then the new name
	 * (rename) or the ids of the members to remove.
	 */
	private class GroupChatRunner implements EventManager.OnEventRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			Connection connection = mIMSystem == null ? null : mIMSystem.getConnection();
			if (connection == null || !connection.isAuthenticated()) {
				throw new XMPPException("IM not connected");
			}
			if (event.getEventCode() == IM_LoadGroupChats) {
				loadGroups(connection);
				event.setSuccess(true);
				return;
			}
			String id = (String) event.getParamAtIndex(0);
			MultiUserChat muc = new MultiUserChat(connection, id + "@conference." + connection.getServiceName());
			IMGroup group = mInterface.getGroup(id);
			int code = event.getEventCode();
			if (code == IM_ChangeGroupChatName) {
				String name = (String) event.getParamAtIndex(1);
				Form form = muc.getConfigurationForm().createAnswerForm();
				form.setAnswer("muc#roomconfig_roomname", name);
				muc.sendConfigurationForm(form);
				if (group != null) {
					group.setName(name);
				}
			} else if (code == IM_DeleteGroupChatMember) {
				List<String> jids = new ArrayList<String>();
				for (Object member : (Collection<?>) event.getParamAtIndex(1)) {
					jids.add(member + "@" + connection.getServiceName());
				}
				muc.revokeMembership(jids);
				for (String jid : jids) {
					if (group != null) {
						group.removeMember(StringUtils.parseName(jid));
					}
				}
			} else {
				if (code == IM_DeleteGroupChat) {
					muc.destroy(null, null);
				} else {
					muc.revokeMembership(StringUtils.parseBareAddress(connection.getUser()));
				}
				synchronized (mGroups) {
					mGroups.remove(id);
				}
			}
			event.setSuccess(true);
			AndroidEventManager.getInstance().pushEvent(IM_GroupChatListChanged, mInterface.getGroups());
		}
	}

	@Override
	protected void onDestroy() {
		if (sRunning == this) {
			sRunning = null;
		}
	}
}
