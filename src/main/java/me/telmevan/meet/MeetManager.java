/*
 * Talk rooms over the IM connection. A signaling room is a multi-user chat room
 * ("<group>@conference.<domain>", nickname = own IM user) that carries the talk signals: each
 * notifySignalingRoom is a groupchat message whose CommandEvent holds a JSON object (type, text,
 * nickname), and each such message from another member reaches the MeetEvent listeners as
 * onReceiveMessage(sender, type, text, group, nickname). Occupant presence drives the
 * ParticipantStatusListeners and the online count (MUCUserNumber when the room sends it). The AV
 * room is the audio session of the current group: joining it starts the voice engine's recorder
 * and player, leaving stops them. Connection events of the IM system arrive through the
 * IMBasePlugin this manager makes; a login from elsewhere is also pushed as IM_Conflict and opens
 * the registered conflict screen.
 */
package me.telmevan.meet;

import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMBasePlugin;
import com.garbenor.im.IMServicePlugin;
import com.garbenor.im.IMSystem;
import com.garbenor.im.ui.ChatMessagePlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MUCUserNumber;
import org.jivesoftware.smackx.muc.MUCUserNumberProvider;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.json.JSONObject;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;

public class MeetManager implements IMServicePlugin {

	private static final String MUC_NS = "http://jabber.org/protocol/muc";
	private static final int SAMPLE_RATE = 16000;

	private static MeetManager sInstance;

	static {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(CommandEvent.ElementName, CommandEvent.Namespace, new CommandEventProvider());
		pm.addExtensionProvider(AudioRoomEvent.ElementName, AudioRoomEvent.Namespace, new AudioRoomEventProvider());
		pm.addExtensionProvider(MUCUserNumber.ElementName, MUCUserNumber.Namespace, new MUCUserNumberProvider());
	}

	public static synchronized MeetManager getInstance() {
		if (sInstance == null) {
			sInstance = new MeetManager();
		}
		return sInstance;
	}

	private final List<MeetEvent> mListeners = new CopyOnWriteArrayList<MeetEvent>();
	private final List<ParticipantStatusListener> mParticipantListeners = new CopyOnWriteArrayList<ParticipantStatusListener>();
	/** Joined signaling rooms (group id) with their occupants' nicknames. */
	private final Map<String, Set<String>> mRooms = new ConcurrentHashMap<String, Set<String>>();
	private final Map<String, Integer> mRoomNumbers = new ConcurrentHashMap<String, Integer>();
	/** Extra rooms joined for a broadcast. */
	private final Set<String> mBroadcastRooms = new HashSet<String>();
	private IMSystem mIMSystem;
	private volatile String mAvRoom;
	private volatile boolean mSpeaking;
	private PacketListener mRoomListener;

	private MeetManager() {
	}

	public void registerMeetEventListener(MeetEvent listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterMeetEventListener(MeetEvent listener) {
		mListeners.remove(listener);
	}

	public void addParticipantStatusListener(ParticipantStatusListener listener) {
		if (!mParticipantListeners.contains(listener)) {
			mParticipantListeners.add(listener);
		}
	}

	public IMSystem getIMService() {
		return mIMSystem;
	}

	@Override
	public IMBasePlugin createIMPlugin() {
		return new IMBasePlugin() {
			@Override
			protected void onAttachService(IMSystem service) {
				super.onAttachService(service);
				MeetManager.this.mIMSystem = service;
			}

			@Override
			protected void onLoginGet(Connection connection) {
				onConnected(connection);
			}

			@Override
			protected void onConnectionClosedOnError(Exception e) {
				onConnectionLost();
				for (MeetEvent l : mListeners) {
					l.onConnectionClosedOnError();
				}
			}

			@Override
			protected void onConflict() {
				onConnectionLost();
				// heard on the connection's reader thread; the listeners tell the user
				XApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						for (MeetEvent l : mListeners) {
							l.onIMConflict();
						}
					}
				});
				ChatMessagePlugin.showConflict();
			}

			@Override
			protected void onDestroy() {
				onConnectionLost();
				if (MeetManager.this.mIMSystem == mIMSystem) {
					MeetManager.this.mIMSystem = null;
				}
				for (MeetEvent l : mListeners) {
					l.onServiceDestory();
				}
			}
		};
	}

	private Connection getConnection() {
		IMSystem system = mIMSystem;
		return system == null ? null : system.getConnection();
	}

	private void onConnected(Connection connection) {
		mRoomListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof Message) {
					onRoomMessage((Message) packet);
				} else if (packet instanceof Presence) {
					onRoomPresence((Presence) packet);
				}
			}
		};
		connection.addPacketListener(mRoomListener, new FromContainsFilter("@" + conferenceDomain(connection)));
		for (MeetEvent l : mListeners) {
			l.onConntected();
		}
	}

	private void onConnectionLost() {
		stopAudio();
		mAvRoom = null;
		mRooms.clear();
		mRoomNumbers.clear();
		synchronized (mBroadcastRooms) {
			mBroadcastRooms.clear();
		}
	}

	private static String conferenceDomain(Connection connection) {
		return "conference." + connection.getServiceName();
	}

	private static String roomJid(Connection connection, String room) {
		return room + "@" + conferenceDomain(connection);
	}

	private static String nickname(Connection connection) {
		return StringUtils.parseName(connection.getUser());
	}

	/** Joins the group's signaling room; listeners hear onSignalingRoomJoin or ...Faile. */
	public void joinSignalingRoom(final String room) {
		final Connection connection = getConnection();
		if (connection == null || !connection.isAuthenticated()) {
			for (MeetEvent l : mListeners) {
				l.onSignalingRoomJoinFaile(room);
			}
			return;
		}
		new Thread("MeetManager join " + room) {
			@Override
			public void run() {
				boolean ok = joinRoom(connection, room);
				for (MeetEvent l : mListeners) {
					if (ok) {
						l.onSignalingRoomJoin(room);
					} else {
						l.onSignalingRoomJoinFaile(room);
					}
				}
			}
		}.start();
	}

	private boolean joinRoom(Connection connection, String room) {
		if (mRooms.containsKey(room)) {
			return true;
		}
		String self = roomJid(connection, room) + "/" + nickname(connection);
		Presence presence = new Presence(Presence.Type.available);
		presence.setTo(self);
		presence.addExtension(new MUCInitialPresence());
		PacketCollector collector = connection.createPacketCollector(
				new AndFilter(new FromMatchesFilter(self), new PacketTypeFilter(Presence.class)));
		mRooms.put(room, java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
		try {
			connection.sendPacket(presence);
			Presence answer = (Presence) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (answer == null || answer.getType() == Presence.Type.error) {
				mRooms.remove(room);
				return false;
			}
			return true;
		} finally {
			collector.cancel();
		}
	}

	/** Leaves the group's signaling room; listeners hear onSignalingRoomLeave. */
	public void leaveSignalingRoom(String room) {
		leaveRoom(room);
		for (MeetEvent l : mListeners) {
			l.onSignalingRoomLeave(room);
		}
	}

	private void leaveRoom(String room) {
		Connection connection = getConnection();
		mRooms.remove(room);
		mRoomNumbers.remove(room);
		if (connection != null && connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			presence.setTo(roomJid(connection, room) + "/" + nickname(connection));
			connection.sendPacket(presence);
		}
	}

	/** Starts the audio session of the room; listeners hear onAvRoomJoin. */
	public void joinAvRoom(String room) {
		if (getConnection() == null || !mRooms.containsKey(room)) {
			for (MeetEvent l : mListeners) {
				l.onAvRoomLeave();
			}
			return;
		}
		mAvRoom = room;
		startAudio();
		for (MeetEvent l : mListeners) {
			l.onAvRoomJoin();
		}
	}

	public void leaveAvRoom(String room) {
		if (TextUtils.equals(room, mAvRoom)) {
			mAvRoom = null;
			stopAudio();
		}
		for (MeetEvent l : mListeners) {
			l.onAvRoomLeave();
		}
	}

	/** True while no audio session runs. */
	public boolean isDisconnected() {
		return mAvRoom == null;
	}

	public void startSpeak() {
		mSpeaking = true;
	}

	public void stopSpeak() {
		mSpeaking = false;
	}

	public boolean isSpeaking() {
		return mSpeaking;
	}

	/** Members online in the audio room (the room's own count when it sends one). */
	public int getOnlineNumber() {
		String room = mAvRoom;
		if (room == null) {
			return 0;
		}
		Integer number = mRoomNumbers.get(room);
		if (number != null) {
			return number;
		}
		Set<String> occupants = mRooms.get(room);
		return occupants == null ? 0 : occupants.size();
	}

	/** Recounts the room's members and tells the participant listeners. */
	public void requestOnLineMemeber(String room) {
		for (ParticipantStatusListener l : mParticipantListeners) {
			l.linenumber(room);
		}
	}

	/** Sends one talk signal (type and text) to the members of the room. */
	public void notifySignalingRoom(String nickname, String room, String type, String text) {
		Connection connection = getConnection();
		if (connection == null || room == null) {
			return;
		}
		Message message = new Message(roomJid(connection, room), Message.Type.groupchat);
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("text", text == null ? "" : text);
			jo.put("nickname", nickname == null ? "" : nickname);
		} catch (Exception e) {
			return;
		}
		CommandEvent command = new CommandEvent();
		command.content = "<" + CommandEvent.ElementName + " xmlns=\"" + CommandEvent.Namespace + "\">"
				+ StringUtils.escapeForXML(jo.toString()) + "</" + CommandEvent.ElementName + ">";
		message.addExtension(command);
		connection.sendPacket(message);
	}

	/**
	 * Starts (joins the rooms of all given groups, so speech reaches them) or ends (leaves the
	 * rooms joined for it) a broadcast; false without a connection.
	 */
	public boolean broadcast(List<String> groupids, boolean start) {
		Connection connection = getConnection();
		if (!start) {
			List<String> rooms;
			synchronized (mBroadcastRooms) {
				rooms = new ArrayList<String>(mBroadcastRooms);
				mBroadcastRooms.clear();
			}
			for (String room : rooms) {
				leaveRoom(room);
			}
			return true;
		}
		if (connection == null || !connection.isAuthenticated() || groupids == null) {
			return false;
		}
		for (String room : groupids) {
			if (!mRooms.containsKey(room)) {
				if (!joinRoom(connection, room)) {
					return false;
				}
				synchronized (mBroadcastRooms) {
					mBroadcastRooms.add(room);
				}
			}
		}
		return true;
	}

	/** Ends the audio session and leaves every room. */
	public void forceClose() {
		String room = mAvRoom;
		mAvRoom = null;
		stopAudio();
		for (String r : new ArrayList<String>(mRooms.keySet())) {
			leaveRoom(r);
		}
		if (room != null) {
			for (MeetEvent l : mListeners) {
				l.onAvRoomLeave();
			}
		}
	}

	public void logout() {
		forceClose();
		mParticipantListeners.clear();
	}

	private void onRoomMessage(Message message) {
		PacketExtension ext = message.getExtension(CommandEvent.ElementName, CommandEvent.Namespace);
		if (!(ext instanceof CommandEvent) || message.getType() == Message.Type.error) {
			return;
		}
		Connection connection = getConnection();
		String from = message.getFrom();
		String room = StringUtils.parseName(from);
		String sender = StringUtils.parseResource(from);
		if (connection == null || TextUtils.isEmpty(sender) || sender.equals(nickname(connection))) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(((CommandEvent) ext).content);
			for (MeetEvent l : mListeners) {
				l.onReceiveMessage(sender, jo.getString("type"), jo.optString("text"), room, jo.optString("nickname"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRoomPresence(Presence presence) {
		String from = presence.getFrom();
		String room = StringUtils.parseName(from);
		String nick = StringUtils.parseResource(from);
		Set<String> occupants = mRooms.get(room);
		if (occupants == null || TextUtils.isEmpty(nick)) {
			return;
		}
		PacketExtension number = presence.getExtension(MUCUserNumber.ElementName, MUCUserNumber.Namespace);
		if (number instanceof MUCUserNumber) {
			mRoomNumbers.put(room, ((MUCUserNumber) number).getNumber());
		}
		boolean isAvRoom = room.equals(mAvRoom);
		if (presence.getType() == Presence.Type.available) {
			if (occupants.add(nick) && isAvRoom) {
				for (ParticipantStatusListener l : mParticipantListeners) {
					l.joined(from);
				}
			}
		} else if (presence.getType() == Presence.Type.unavailable) {
			if (occupants.remove(nick) && isAvRoom) {
				for (ParticipantStatusListener l : mParticipantListeners) {
					l.left(from);
				}
			}
		}
		if (isAvRoom && number instanceof MUCUserNumber) {
			for (ParticipantStatusListener l : mParticipantListeners) {
				l.linenumber(room);
			}
		}
	}

	private void startAudio() {
		int frameBytes = WebRtcAudioRecord.initRecording(SAMPLE_RATE, 1);
		WebRtcAudioRecord.startRecording(frameBytes);
		WebRtcAudioTrack.initPlayout(SAMPLE_RATE, 1);
		WebRtcAudioTrack.startPlayout();
	}

	private void stopAudio() {
		WebRtcAudioRecord.stopRecording();
		WebRtcAudioTrack.stopPlayout();
	}

	/** The MUC element of a room join presence. */
	private static class MUCInitialPresence implements PacketExtension {
		@Override
		public String getElementName() {
			return "x";
		}

		@Override
		public String getNamespace() {
			return MUC_NS;
		}

		@Override
		public String toXML() {
			return "<x xmlns=\"" + MUC_NS + "\"><history maxstanzas=\"0\"/></x>";
		}
	}
}
