/*
 * Stand-in for the field-work XMPP server (domain "im.example", which cannot be had): plain TCP
 * client streams as a Smack 3.2.1 client opens them; SASL DIGEST-MD5 (checked by the JDK's SASL
 * server; the client's extra "xb-token" directive is taken off and kept) or PLAIN, where the
 * password is the IM token the HTTP stand-in handed out at login; resource binding, sessions,
 * roster of the user's group mates, presence, messages between users (kept while the user is
 * offline), multi-user rooms on "conference.<domain>" whose presences carry the occupant count
 * <num xmlns="xb:rtc:room#num">, the company's IM group chats as standing rooms there (listed to
 * their members; messages to them reach every member; owner and member lists, renaming by the
 * room form, destroying by an owner, revoking membership by an owner or of oneself), relaying of all extension elements (xb:rtc:event/command/data)
 * untouched, location data sent to "data.<domain>" stored as track points, stream management
 * (enable, ack requests; no resumption), ping and the client's <p/> keep-alives (counted); IM
 * notices (xb:im:event) the server sends from its state (the console's video-back invitation).
 */
package com.garbenor.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslServer;

public class XmppStandIn {

	public static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	public static final String MUC = "http://jabber.org/protocol/muc";
	public static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	public static final String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
	public static final String MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
	public static final String DATA = "jabber:x:data";
	public static final String ROOM_NUM = "xb:rtc:room#num";
	public static final String RTC_DATA = "xb:rtc:data";
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private final FieldState state;
	private final String domain;
	private ServerSocket serverSocket;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
	private final Map<String, List<XmlNode>> offline = new HashMap<String, List<XmlNode>>();
	private final AtomicInteger ids = new AtomicInteger();
	/** The last xb-token each user sent with its SASL response (kept for inspection). */
	public final Map<String, String> xbTokens = new ConcurrentHashMap<String, String>();
	/** How many keep-alives (a bare <p/> between stanzas) the clients' streams sent. */
	public final AtomicInteger keepAlives = new AtomicInteger();

	public XmppStandIn(FieldState state, String domain) {
		this.state = state;
		this.domain = domain;
		state.noticeSender = this::notice;
	}

	/**
	 * An IM notice the server sends a user for another (the console's video-back invitation): a
	 * message from the sender carrying <event xmlns="xb:im:event" type=.. name=..>content</event>,
	 * to the user's sessions, or kept while the user is offline.
	 */
	void notice(String toUid, String fromUid, String fromName, String type, String content) {
		XmlNode m = new XmlNode("message").attr("from", fromUid + "@" + domain).attr("to", toUid + "@" + domain)
				.attr("id", "n" + ids.incrementAndGet());
		m.add(new XmlNode("event").attr("xmlns", "xb:im:event").attr("type", type).attr("name", fromName).add(content));
		List<Session> targets = sessionsOf(toUid);
		if (targets.isEmpty()) {
			synchronized (offline) {
				List<XmlNode> q = offline.get(toUid);
				if (q == null) {
					offline.put(toUid, q = new ArrayList<XmlNode>());
				}
				q.add(m);
			}
		}
		for (Session s : targets) {
			s.send(m.copy().attr("to", s.jid));
		}
	}

	public String getDomain() {
		return domain;
	}

	public String getConferenceDomain() {
		return "conference." + domain;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public XmppStandIn start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket s = serverSocket.accept();
					Session session = new Session(s);
					Thread st = new Thread(session::run, "xmpp-session");
					st.setDaemon(true);
					st.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// ignore
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	static String bare(String jid) {
		if (jid == null) {
			return null;
		}
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	static String node(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return i < 0 ? null : b.substring(0, i);
	}

	static String resource(String jid) {
		int i = jid == null ? -1 : jid.indexOf('/');
		return i < 0 ? null : jid.substring(i + 1);
	}

	static String host(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return i < 0 ? b : b.substring(i + 1);
	}

	private List<Session> sessionsOf(String uid) {
		List<Session> out = new ArrayList<Session>();
		for (Session s : sessions) {
			if (s.bound && uid.equals(s.uid)) {
				out.add(s);
			}
		}
		return out;
	}

	private Session sessionFor(String fullJid) {
		for (Session s : sessions) {
			if (s.bound && fullJid.equals(s.jid)) {
				return s;
			}
		}
		return null;
	}

	/** Users sharing a live group with uid: the roster the stand-in hands out. */
	private List<String> contacts(String uid) {
		List<String> out = new ArrayList<String>();
		synchronized (state) {
			for (FieldState.Group g : state.groupsOf(uid)) {
				for (String m : g.uids) {
					if (!m.equals(uid) && !out.contains(m)) {
						out.add(m);
					}
				}
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ rooms

	class Room {
		final String jid;
		final Map<String, Session> occupants = new LinkedHashMap<String, Session>();
		String owner;

		Room(String jid) {
			this.jid = jid;
		}

		XmlNode presenceOf(String nick, Session who, boolean unavailable, boolean self, boolean created) {
			XmlNode p = new XmlNode("presence").attr("from", jid + "/" + nick);
			if (unavailable) {
				p.attr("type", "unavailable");
			}
			XmlNode x = new XmlNode("x").attr("xmlns", MUC_USER);
			boolean isOwner = who.jid.equals(owner);
			x.add(new XmlNode("item").attr("jid", who.jid).attr("affiliation", isOwner ? "owner" : "member")
					.attr("role", unavailable ? "none" : (isOwner ? "moderator" : "participant")));
			if (self) {
				x.add(new XmlNode("status").attr("code", "110"));
			}
			if (created) {
				x.add(new XmlNode("status").attr("code", "201"));
			}
			p.add(x);
			p.add(new XmlNode("num").attr("xmlns", ROOM_NUM).add(String.valueOf(occupants.size())));
			return p;
		}
	}

	private void roomPresence(Session from, XmlNode p, String to) {
		String roomJid = bare(to);
		String nick = resource(to);
		boolean leave = "unavailable".equals(p.attr("type"));
		synchronized (rooms) {
			Room room = rooms.get(roomJid);
			if (leave) {
				if (room != null && nick != null && room.occupants.get(nick) == from) {
					leaveRoom(room, nick);
				}
				return;
			}
			if (nick == null || nick.isEmpty()) {
				from.send(error(p, "modify", "jid-malformed", to));
				return;
			}
			boolean created = false;
			if (room == null) {
				room = new Room(roomJid);
				room.owner = from.jid;
				rooms.put(roomJid, room);
				created = true;
			}
			Session other = room.occupants.get(nick);
			if (other != null && other != from) {
				from.send(error(p, "cancel", "conflict", to));
				return;
			}
			boolean already = other == from;
			room.occupants.put(nick, from);
			if (!already) {
				for (Map.Entry<String, Session> e : room.occupants.entrySet()) {
					if (e.getValue() != from) {
						from.send(room.presenceOf(e.getKey(), e.getValue(), false, false, false).attr("to", from.jid));
					}
				}
			}
			for (Map.Entry<String, Session> e : room.occupants.entrySet()) {
				boolean self = e.getValue() == from;
				e.getValue().send(room.presenceOf(nick, from, false, self, self && created).attr("to", e.getValue().jid));
			}
		}
	}

	private void leaveRoom(Room room, String nick) {
		Session who = room.occupants.remove(nick);
		if (who == null) {
			return;
		}
		who.send(room.presenceOf(nick, who, true, true, false).attr("to", who.jid));
		for (Session s : room.occupants.values()) {
			s.send(room.presenceOf(nick, who, true, false, false).attr("to", s.jid));
		}
		if (room.occupants.isEmpty()) {
			rooms.remove(room.jid);
		}
	}

	private void roomMessage(Session from, XmlNode m, String to) {
		String roomJid = bare(to);
		if (groupChatMessage(from, m, roomJid)) {
			return;
		}
		synchronized (rooms) {
			Room room = rooms.get(roomJid);
			String fromNick = null;
			if (room != null) {
				for (Map.Entry<String, Session> e : room.occupants.entrySet()) {
					if (e.getValue() == from) {
						fromNick = e.getKey();
					}
				}
			}
			if (fromNick == null) {
				from.send(error(m, "modify", "not-acceptable", to));
				return;
			}
			String nick = resource(to);
			if (nick != null) {
				Session target = room.occupants.get(nick);
				if (target == null) {
					from.send(error(m, "cancel", "item-not-found", to));
				} else {
					target.send(m.copy().attr("from", roomJid + "/" + fromNick).attr("to", target.jid));
				}
				return;
			}
			for (Session s : room.occupants.values()) {
				s.send(m.copy().attr("from", roomJid + "/" + fromNick).attr("to", s.jid).attr("type", "groupchat"));
			}
		}
	}

	/**
	 * A message to an IM group chat's room (its members do not join it) goes to every session of
	 * the group's members, from "room/<sender's uid>"; false for other rooms and private messages.
	 */
	private boolean groupChatMessage(Session from, XmlNode m, String roomJid) {
		List<String> members;
		synchronized (state) {
			FieldState.Group g = state.groups.get(node(roomJid));
			if (g == null || !"im".equals(g.kind) || resource(m.attr("to")) != null) {
				return false;
			}
			if (g.deleted || !g.uids.contains(from.uid)) {
				from.send(error(m, "auth", "forbidden", roomJid));
				return true;
			}
			members = new ArrayList<String>(g.uids);
		}
		for (String uid : members) {
			for (Session s : sessionsOf(uid)) {
				s.send(m.copy().attr("from", roomJid + "/" + from.uid).attr("to", s.jid).attr("type", "groupchat"));
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ routing

	private void route(Session from, XmlNode st) {
		String to = st.attr("to");
		st.attr("from", from.jid);
		String kind = st.name;
		if (to != null && host(to).equals(getConferenceDomain())) {
			if (kind.equals("presence")) {
				roomPresence(from, st, to);
			} else if (kind.equals("message")) {
				roomMessage(from, st, to);
			} else {
				serverIq(from, st);
			}
			return;
		}
		if (to != null && host(to).equals("data." + domain)) {
			if (kind.equals("message")) {
				locationData(from, st);
			} else if (kind.equals("iq")) {
				serverIq(from, st);
			}
			return;
		}
		if (kind.equals("presence")) {
			presence(from, st, to);
			return;
		}
		if (to == null || to.equals(domain) || (kind.equals("iq") && to.equals(from.bareJid()))) {
			if (kind.equals("iq")) {
				serverIq(from, st);
			}
			return;
		}
		String uid = node(to);
		boolean known;
		synchronized (state) {
			known = host(to).equals(domain) && uid != null && state.users.containsKey(uid);
		}
		if (!known) {
			from.send(error(st, "cancel", "item-not-found", to));
			return;
		}
		if (kind.equals("iq")) {
			Session target = resource(to) != null ? sessionFor(to) : null;
			if (target == null && resource(to) == null && "get".equals(st.attr("type")) && st.child("vCard", "vcard-temp") != null) {
				serverIq(from, st);
			} else if (target == null) {
				from.send(error(st, "cancel", "service-unavailable", to));
			} else {
				target.send(st);
			}
			return;
		}
		// message
		Session exact = resource(to) != null ? sessionFor(to) : null;
		if (exact != null) {
			exact.send(st);
			return;
		}
		List<Session> targets = sessionsOf(uid);
		if (targets.isEmpty() && "error".equals(st.attr("type"))) {
			return;
		}
		if (targets.isEmpty()) {
			synchronized (offline) {
				List<XmlNode> q = offline.get(uid);
				if (q == null) {
					offline.put(uid, q = new ArrayList<XmlNode>());
				}
				q.add(st);
			}
			return;
		}
		for (Session s : targets) {
			s.send(st);
		}
	}

	private void presence(Session from, XmlNode p, String to) {
		String type = p.attr("type");
		if (to != null) {
			if (type != null && type.startsWith("subscri")) {
				return; // rosters come from the groups; subscriptions are not kept
			}
			String target = to;
			List<Session> targets = resource(target) != null ? listOf(sessionFor(target)) : sessionsOf(node(target));
			for (Session s : targets) {
				s.send(p);
			}
			return;
		}
		boolean available = type == null;
		boolean first = available && !from.available;
		from.available = available;
		from.lastPresence = p;
		List<String> peers = contacts(from.uid);
		peers.add(from.uid);
		for (String peer : peers) {
			for (Session s : sessionsOf(peer)) {
				if (s != from) {
					s.send(p.copy().attr("to", s.jid));
					if (first && s.available && s.lastPresence != null) {
						from.send(s.lastPresence.copy().attr("to", from.jid));
					}
				}
			}
		}
		if (first) {
			List<XmlNode> q;
			synchronized (offline) {
				q = offline.remove(from.uid);
			}
			if (q != null) {
				for (XmlNode m : q) {
					from.send(m);
				}
			}
		}
	}

	private static List<Session> listOf(Session s) {
		List<Session> l = new ArrayList<Session>();
		if (s != null) {
			l.add(s);
		}
		return l;
	}

	/** <message to="data.domain"><x xmlns="xb:rtc:data">{"type":"location",...}</x></message> */
	private void locationData(Session from, XmlNode m) {
		XmlNode x = m.child("x", RTC_DATA);
		if (x == null) {
			return;
		}
		Map<String, String> j = flatJson(x.text());
		if (!"location".equals(j.get("type"))) {
			return;
		}
		synchronized (state) {
			state.addLocation(from.uid, ApiRoutes.parseD(j.getOrDefault("lat", "")),
					ApiRoutes.parseD(j.getOrDefault("lng", "")), ApiRoutes.parseD(j.getOrDefault("acc", "")),
					ApiRoutes.parseLong(j.getOrDefault("time", "")), "");
		}
	}

	/** Reads a flat JSON object of string/number values; the first of a repeated key wins. */
	static Map<String, String> flatJson(String s) {
		Map<String, String> out = new HashMap<String, String>();
		java.util.regex.Matcher mt = java.util.regex.Pattern
				.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE+]+|true|false|null)").matcher(s);
		while (mt.find()) {
			out.putIfAbsent(mt.group(1), mt.group(3) != null ? mt.group(3) : mt.group(2));
		}
		return out;
	}

	private void serverIq(Session from, XmlNode iq) {
		String type = iq.attr("type");
		if ("result".equals(type) || "error".equals(type)) {
			return;
		}
		XmlNode q = null;
		for (Object o : iq.children) {
			if (o instanceof XmlNode) {
				q = (XmlNode) o;
				break;
			}
		}
		String ns = q == null ? "" : q.ns();
		XmlNode res = result(iq);
		if ("jabber:iq:roster".equals(ns)) {
			if ("get".equals(type)) {
				XmlNode query = new XmlNode("query").attr("xmlns", ns);
				for (String c : contacts(from.uid)) {
					String name;
					synchronized (state) {
						name = state.users.get(c).name;
					}
					query.add(new XmlNode("item").attr("jid", c + "@" + domain).attr("name", name)
							.attr("subscription", "both"));
				}
				res.add(query);
			}
		} else if (MUC_OWNER.equals(ns) || MUC_ADMIN.equals(ns)) {
			if (!groupRoomIq(from, iq, q, res)) {
				return;
			}
		} else if ("urn:xmpp:ping".equals(ns) || "urn:ietf:params:xml:ns:xmpp-session".equals(ns)
				|| "jabber:iq:private".equals(ns) && "set".equals(type)) {
			// plain result
		} else if ("vcard-temp".equals(ns)) {
			String uid = iq.attr("to") == null ? from.uid : node(iq.attr("to"));
			FieldState.User u;
			synchronized (state) {
				u = uid == null ? null : state.users.get(uid);
			}
			XmlNode v = new XmlNode("vCard").attr("xmlns", ns);
			if (u != null && "get".equals(type)) {
				v.add(new XmlNode("FN").add(u.name));
				v.add(new XmlNode("NICKNAME").add(u.name));
			}
			res.attr("from", iq.attr("to"));
			res.add(v);
		} else if ("http://jabber.org/protocol/disco#info".equals(ns)) {
			XmlNode query = new XmlNode("query").attr("xmlns", ns);
			String to = iq.attr("to");
			boolean conf = to != null && host(to).equals(getConferenceDomain());
			query.add(new XmlNode("identity").attr("category", conf ? "conference" : "server")
					.attr("type", conf ? "text" : "im").attr("name", conf ? "rooms" : "stand-in"));
			query.add(new XmlNode("feature").attr("var", conf ? MUC : "urn:xmpp:ping"));
			res.attr("from", to).add(query);
		} else if ("http://jabber.org/protocol/disco#items".equals(ns)) {
			XmlNode query = new XmlNode("query").attr("xmlns", ns);
			String to = iq.attr("to");
			if (to == null || to.equals(domain)) {
				query.add(new XmlNode("item").attr("jid", getConferenceDomain()).attr("name", "rooms"));
			} else if (to.equals(getConferenceDomain())) {
				synchronized (state) {
					for (FieldState.Group g : state.groupsOf(from.uid)) {
						if ("im".equals(g.kind)) {
							query.add(new XmlNode("item").attr("jid", g.id + "@" + getConferenceDomain()).attr("name", g.name));
						}
					}
				}
			}
			res.attr("from", to).add(query);
		} else {
			from.send(error(iq, "cancel", "service-unavailable", iq.attr("to")));
			return;
		}
		from.send(res);
	}

	/**
	 * muc#owner / muc#admin on a group's room (the group id is the room's name): the members may
	 * read the owner (the group's leaders) and member lists and rename the room by its form; an
	 * owner may destroy it (the group is deleted) and revoke anyone's membership, a member only
	 * his own (quitting). Occupants who lose the room are sent out of it. False when an error
	 * answer went back.
	 */
	private boolean groupRoomIq(Session from, XmlNode iq, XmlNode q, XmlNode res) {
		String roomJid = bare(iq.attr("to"));
		String gid = node(roomJid);
		boolean get = "get".equals(iq.attr("type"));
		XmlNode item = q.child("item");
		List<String> gone = new ArrayList<String>();
		synchronized (state) {
			FieldState.Group g = gid == null ? null : state.groups.get(gid);
			if (g == null || g.deleted) {
				from.send(error(iq, "cancel", "item-not-found", roomJid));
				return false;
			}
			boolean owner = g.leaders.contains(from.uid);
			if (!g.uids.contains(from.uid)) {
				from.send(error(iq, "auth", "forbidden", roomJid));
				return false;
			}
			XmlNode out = new XmlNode("query").attr("xmlns", q.ns());
			if (get && item != null) {
				for (String uid : g.uids) {
					String a = g.leaders.contains(uid) ? "owner" : "member";
					FieldState.User u = state.users.get(uid);
					if (a.equals(item.attr("affiliation"))) {
						out.add(new XmlNode("item").attr("affiliation", a).attr("jid", uid + "@" + domain)
								.attr("nick", u == null ? uid : u.name));
					}
				}
			} else if (get) {
				out.add(new XmlNode("x").attr("xmlns", DATA).attr("type", "form")
						.add(new XmlNode("field").attr("var", "FORM_TYPE").attr("type", "hidden")
								.add(new XmlNode("value").add(MUC + "#roomconfig")))
						.add(new XmlNode("field").attr("var", "muc#roomconfig_roomname").attr("type", "text-single")
								.add(new XmlNode("value").add(g.name))));
			} else if (q.child("destroy") != null) {
				if (!owner) {
					from.send(error(iq, "auth", "forbidden", roomJid));
					return false;
				}
				g.deleted = true;
				gone.add(null);
			} else if (q.child("x", DATA) != null) {
				for (Object o : q.child("x", DATA).children) {
					XmlNode f = o instanceof XmlNode ? (XmlNode) o : null;
					if (f != null && "muc#roomconfig_roomname".equals(f.attr("var")) && f.child("value") != null
							&& !f.child("value").text().trim().isEmpty()) {
						g.name = f.child("value").text().trim();
					}
				}
			} else {
				for (Object o : q.children) {
					XmlNode i = o instanceof XmlNode ? (XmlNode) o : null;
					String uid = i == null ? null : node(i.attr("jid"));
					if (uid != null && "none".equals(i.attr("affiliation"))) {
						if (!owner && !uid.equals(from.uid)) {
							from.send(error(iq, "auth", "forbidden", roomJid));
							return false;
						}
						gone.add(uid);
					}
				}
				g.uids.removeAll(gone);
				g.leaders.removeAll(gone);
			}
			if (get) {
				res.add(out);
			}
		}
		synchronized (rooms) {
			Room room = rooms.get(roomJid);
			for (Map.Entry<String, Session> e : room == null ? new ArrayList<Map.Entry<String, Session>>()
					: new ArrayList<Map.Entry<String, Session>>(room.occupants.entrySet())) {
				if (gone.contains(null) || gone.contains(e.getValue().uid)) {
					leaveRoom(room, e.getKey());
				}
			}
		}
		res.attr("from", roomJid);
		return true;
	}

	private static XmlNode result(XmlNode iq) {
		return new XmlNode("iq").attr("type", "result").attr("id", iq.attr("id")).attr("to", iq.attr("from"));
	}

	private static XmlNode error(XmlNode st, String type, String condition, String from) {
		XmlNode e = st.copy().attr("type", "error").attr("to", st.attr("from")).attr("from", from);
		e.add(new XmlNode("error").attr("type", type).add(new XmlNode(condition).attr("xmlns", STANZAS)));
		return e;
	}

	// ------------------------------------------------------------------ session

	class Session implements javax.security.auth.callback.CallbackHandler {
		final Socket socket;
		OutputStream out;
		String uid, jid;
		boolean authed, bound, available;
		XmlNode lastPresence;
		SaslServer sasl;
		String smNs;
		long handled;
		volatile boolean closed;

		Session(Socket socket) {
			this.socket = socket;
		}

		String bareJid() {
			return uid + "@" + domain;
		}

		synchronized void sendRaw(String s) {
			if (closed) {
				return;
			}
			try {
				out.write(s.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				// the reading thread sees the closed socket and cleans up
				try {
					socket.close();
				} catch (IOException ignored) {
					// ignore
				}
			}
		}

		void send(XmlNode n) {
			sendRaw(n.toXml());
		}

		void run() {
			try {
				out = socket.getOutputStream();
				XmlNode.StreamReader reader = new XmlNode.StreamReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				XmlNode n;
				while ((n = reader.next()) != null) {
					if (n.name.equals("stream:stream")) {
						openStream();
						continue;
					}
					if (n.name.equals("p")) {
						// the client's keep-alive: nothing is answered
						keepAlives.incrementAndGet();
						continue;
					}
					// the client keeps only its messages for acknowledgement, so only messages are counted
					if (smNs != null && n.name.equals("message")) {
						handled = (handled + 1) & 0xffffffffL;
					}
					handle(n);
				}
			} catch (Exception e) {
				// connection lost
			} finally {
				close();
			}
		}

		private void openStream() {
			sendRaw("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' "
					+ "xmlns:stream='http://etherx.jabber.org/streams' id='s" + ids.incrementAndGet() + "' from='"
					+ domain + "' version='1.0'>");
			XmlNode f = new XmlNode("stream:features");
			if (!authed) {
				f.add(new XmlNode("mechanisms").attr("xmlns", SASL)
						.add(new XmlNode("mechanism").add("DIGEST-MD5"))
						.add(new XmlNode("mechanism").add("PLAIN")));
			} else {
				f.add(new XmlNode("bind").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-bind"));
				f.add(new XmlNode("session").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-session"));
				f.add(new XmlNode("sm").attr("xmlns", "urn:xmpp:sm:3"));
			}
			send(f);
		}

		private void handle(XmlNode n) throws Exception {
			String ns = n.ns();
			if (SASL.equals(ns)) {
				sasl(n);
				return;
			}
			if (ns != null && ns.startsWith("urn:xmpp:sm:")) {
				streamManagement(n, ns);
				return;
			}
			if (!authed && n.name.equals("iq")) {
				// a non-SASL login attempt (jabber:iq:auth) is refused with an error answer; the stream stays
				sendRaw("<iq type='error' id='" + n.attr("id") + "'><error code='401' type='auth'>"
						+ "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
				return;
			}
			if (!authed) {
				sendRaw("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
				return;
			}
			if (n.name.equals("iq") && !bound) {
				XmlNode bind = n.child("bind", "urn:ietf:params:xml:ns:xmpp-bind");
				if (bind != null) {
					bind(n, bind);
				} else {
					send(error(n, "cancel", "not-allowed", null));
				}
				return;
			}
			if (!bound) {
				return;
			}
			route(this, n);
		}

		private void bind(XmlNode iq, XmlNode bind) {
			XmlNode r = bind.child("resource");
			String res = r == null || r.text().trim().isEmpty() ? "r" + ids.incrementAndGet() : r.text().trim();
			String full = bareJid() + "/" + res;
			Session old = sessionFor(full);
			if (old != null) {
				old.sendRaw("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				old.close();
			}
			jid = full;
			bound = true;
			sessions.add(this);
			state.online.add(uid);
			send(result(iq).attr("to", null).add(new XmlNode("bind").attr("xmlns", "urn:ietf:params:xml:ns:xmpp-bind")
					.add(new XmlNode("jid").add(full))));
		}

		private void sasl(XmlNode n) throws Exception {
			if (n.name.equals("auth")) {
				String mech = n.attr("mechanism");
				byte[] initial = decode(n.text());
				if ("PLAIN".equals(mech)) {
					String[] parts = new String(initial, StandardCharsets.UTF_8).split("\0", -1);
					if (parts.length == 3 && check(parts[1], parts[2])) {
						succeed(parts[1], null);
					} else {
						fail();
					}
				} else if ("DIGEST-MD5".equals(mech)) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put(Sasl.QOP, "auth");
					sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", domain, props, this);
					challenge(sasl.evaluateResponse(new byte[0]));
				} else {
					fail();
				}
			} else if (n.name.equals("response") && sasl != null) {
				try {
					if (sasl.isComplete()) {
						succeed(sasl.getAuthorizationID(), null);
						return;
					}
					String resp = new String(decode(n.text()), StandardCharsets.UTF_8);
					String xbToken = directive(resp, "xb-token");
					String user = directive(resp, "username");
					if (xbToken != null && user != null) {
						xbTokens.put(user, xbToken);
					}
					byte[] next = sasl.evaluateResponse(withoutDirective(resp, "xb-token").getBytes(StandardCharsets.UTF_8));
					if (sasl.isComplete()) {
						succeed(sasl.getAuthorizationID(), next);
					} else {
						challenge(next);
					}
				} catch (Exception e) {
					fail();
				}
			} else {
				fail();
			}
		}

		private void challenge(byte[] data) {
			sendRaw("<challenge xmlns='" + SASL + "'>" + Base64.getEncoder().encodeToString(data) + "</challenge>");
		}

		private void succeed(String user, byte[] rspauth) {
			uid = node(user) != null ? node(user) : user;
			authed = true;
			sasl = null;
			sendRaw("<success xmlns='" + SASL + "'>"
					+ (rspauth == null ? "" : Base64.getEncoder().encodeToString(rspauth)) + "</success>");
		}

		private void fail() {
			sasl = null;
			sendRaw("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
		}

		private boolean check(String user, String password) {
			String token = state.imTokenOf(user);
			return token != null && token.equals(password);
		}

		@Override
		public void handle(Callback[] callbacks) {
			String user = null;
			for (Callback c : callbacks) {
				if (c instanceof NameCallback) {
					user = ((NameCallback) c).getDefaultName();
				}
			}
			for (Callback c : callbacks) {
				if (c instanceof RealmCallback) {
					RealmCallback rc = (RealmCallback) c;
					rc.setText(rc.getDefaultText() == null ? domain : rc.getDefaultText());
				} else if (c instanceof NameCallback) {
					((NameCallback) c).setName(user);
				} else if (c instanceof PasswordCallback) {
					String token = user == null ? null : state.imTokenOf(user);
					// an unknown user gets a random password, so the digest cannot match
					((PasswordCallback) c).setPassword((token == null ? state.newToken() : token).toCharArray());
				} else if (c instanceof AuthorizeCallback) {
					AuthorizeCallback ac = (AuthorizeCallback) c;
					String authz = ac.getAuthorizationID();
					ac.setAuthorized(authz == null || authz.equals(ac.getAuthenticationID())
							|| ac.getAuthenticationID().equals(node(authz)));
					if (ac.isAuthorized()) {
						ac.setAuthorizedID(ac.getAuthenticationID());
					}
				}
			}
		}

		private void streamManagement(XmlNode n, String ns) {
			if (n.name.equals("enable")) {
				smNs = ns;
				handled = 0;
				sendRaw("<enabled xmlns='" + ns + "' id='sm" + ids.incrementAndGet() + "' resume='false'/>");
			} else if (n.name.equals("r")) {
				sendRaw("<a xmlns='" + ns + "' h='" + handled + "'/>");
			} else if (n.name.equals("resume")) {
				sendRaw("<failed xmlns='" + ns + "'><item-not-found xmlns='" + STANZAS + "'/></failed>");
			}
		}

		void close() {
			if (closed) {
				return;
			}
			closed = true;
			sessions.remove(this);
			if (bound) {
				synchronized (rooms) {
					for (Room room : new ArrayList<Room>(rooms.values())) {
						for (Map.Entry<String, Session> e : new ArrayList<Map.Entry<String, Session>>(room.occupants.entrySet())) {
							if (e.getValue() == this) {
								leaveRoom(room, e.getKey());
							}
						}
					}
				}
				if (sessionsOf(uid).isEmpty()) {
					state.online.remove(uid);
				}
				if (available) {
					XmlNode gone = new XmlNode("presence").attr("type", "unavailable").attr("from", jid);
					for (String peer : contacts(uid)) {
						for (Session s : sessionsOf(peer)) {
							s.send(gone.copy().attr("to", s.jid));
						}
					}
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static byte[] decode(String b64) {
		String t = b64.trim();
		if (t.isEmpty() || t.equals("=")) {
			return new byte[0];
		}
		return Base64.getMimeDecoder().decode(t);
	}

	static String directive(String resp, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("(?:^|,)\\s*" + java.util.regex.Pattern.quote(key) + "=(\"([^\"]*)\"|[^,]*)").matcher(resp);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	static String withoutDirective(String resp, String key) {
		return resp.replaceAll("(?:^|,)\\s*" + java.util.regex.Pattern.quote(key) + "=(\"[^\"]*\"|[^,]*)", "")
				.replaceAll("^,", "");
	}
}
