/*
 * Stand-in for the field-work company server's data (the real server cannot be had): companies,
 * departments, users with password check, login sessions and IM tokens, intercom groups and
 * members, voice records, broadcasts, location tracks, approvals, notices and uploaded files, all
 * in memory. Both stand-in servers (HTTP and XMPP) share one instance.
 */
package com.garbenor.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FieldState {

	public static class Company {
		public String id, name;
		/** Function modules the company bought; none (unpaid) unless added. */
		public final Set<String> modules = new LinkedHashSet<String>();
		/** Address of the company's start-screen image; empty means the app's own. */
		public String startImage = "";
		/** Whether the company has the business-analysis pages; not unless set. */
		public boolean business;
	}

	public static class Dept {
		public String id, comId, name, parentId;
	}

	public static class User {
		public String uid, comId, account, name, pwdMd5, deptId, avatar = "";
		/** Leaders may launch broadcasts and manage groups. */
		public boolean leader;
		public String leaderUid;
		public double lat, lng;
		public long locTime;
		public boolean locAgreed;
		/** Session: handed out at login, checked on every later request and on IM login. */
		public String sesToken, loginKey, imToken;
		public Set<String> ballGroups = new LinkedHashSet<String>();
		/** Personal address book: colleagues this user keeps. */
		public Set<String> contacts = new LinkedHashSet<String>();
		/** Fence warnings this user (a leader) has cleared, by subordinate uid and leaving time ("uid@seconds"). */
		public Set<String> clearedOffDuty = new LinkedHashSet<String>();
		public String status = "";
	}

	public static class Group {
		public String id, comId, name, createUid, kind;
		public List<String> uids = new ArrayList<String>();
		public Set<String> leaders = new LinkedHashSet<String>();
		public long createTime;
		public String expireTime = "";
		public boolean deleted;
	}

	public static class Record {
		public String id, groupId, url, uid;
		public int size;
		public long sendTime;
		public Set<String> readBy = new LinkedHashSet<String>();
	}

	public static class Broadcast {
		public String id, uid, url = "";
		public List<String> groupIds = new ArrayList<String>();
		public boolean active = true;
		public long start;
		public int time;
	}

	public static class TrackPoint {
		public String uid;
		public double lat, lng, acc;
		public long time;
		public String location = "";
	}

	public static class Approval {
		public String id, module, uid, approverUid;
		/** 0 waiting, 1 passed, 2 rejected */
		public int status;
		public String remark = "";
		public Map<String, String> fields = new LinkedHashMap<String, String>();
		public long time;
		/** Approvers who passed it on to the next one, in order. */
		public List<String> passedBy = new ArrayList<String>();
	}

	/** A video-back invitation from the console to a recorder: waiting, received, refused, closed. */
	public static class VideoInvite {
		public String id, fromUid, toUid, status = "waiting", reason = "";
	}

	public static class Notice {
		public String id, comId, title, content;
		public long time;
		public Set<String> readBy = new LinkedHashSet<String>();
	}

	public final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	public final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final Map<String, Record> records = new LinkedHashMap<String, Record>();
	public final Map<String, Broadcast> broadcasts = new LinkedHashMap<String, Broadcast>();
	public final List<TrackPoint> tracks = new ArrayList<TrackPoint>();
	public final Map<String, Approval> approvals = new LinkedHashMap<String, Approval>();
	public final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	public final Map<String, VideoInvite> videoInvites = new LinkedHashMap<String, VideoInvite>();
	/** Geo fences per company: {comId, name, lat, lng, radius}; none unless added. */
	public final List<Map<String, Object>> fences = new ArrayList<Map<String, Object>>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
	/** Tutorials the server publishes: {title, desc, url}; none unless added. */
	public final List<Map<String, Object>> tutorials = new ArrayList<Map<String, Object>>();
	/** Package names of mock-location apps (the server's black list); none unless added. */
	public final List<String> mockLocationApps = new ArrayList<String>();
	/** Users with a live XMPP session, kept by the XMPP stand-in. */
	public final Set<String> online = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** Weak codes (the host app's H5 session codes) by code: the user each signs in; none unless issued. */
	public final Map<String, String> weakCodes = new LinkedHashMap<String, String>();
	/** Latest app release published on the server; empty means none. */
	public String appVersion = "";
	/** That release's notes and its package file; none unless set. */
	public String appNotes = "";
	public byte[] appPackage;

	private final AtomicInteger ids = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	public String newToken() {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized Company addCompany(String id, String name) {
		Company c = new Company();
		c.id = id;
		c.name = name;
		companies.put(id, c);
		return c;
	}

	public synchronized Dept addDept(String id, String comId, String name, String parentId) {
		Dept d = new Dept();
		d.id = id;
		d.comId = comId;
		d.name = name;
		d.parentId = parentId;
		depts.put(id, d);
		return d;
	}

	public synchronized User addUser(String uid, String comId, String account, String name, String password,
			String deptId, boolean leader, String leaderUid) {
		User u = new User();
		u.uid = uid;
		u.comId = comId;
		u.account = account;
		u.name = name;
		u.pwdMd5 = md5(password);
		u.deptId = deptId;
		u.leader = leader;
		u.leaderUid = leaderUid;
		users.put(uid, u);
		return u;
	}

	public synchronized Group addGroup(String comId, String name, String kind, String createUid, List<String> uids) {
		Group g = new Group();
		g.id = nextId();
		g.comId = comId;
		g.name = name;
		g.kind = kind;
		g.createUid = createUid;
		g.createTime = System.currentTimeMillis() / 1000;
		if (createUid != null && !uids.contains(createUid)) {
			g.uids.add(createUid);
		}
		g.uids.addAll(uids);
		if (createUid != null) {
			g.leaders.add(createUid);
		}
		groups.put(g.id, g);
		return g;
	}

	/** Sends an IM notice to a user (the XMPP stand-in sets it): to, from, type, content. */
	public interface NoticeSender {
		void sendNotice(String toUid, String fromUid, String fromName, String type, String content);
	}

	public volatile NoticeSender noticeSender;

	/** The console asks toUid's recorder for video back: the invitation goes to it as a "live_invite" IM notice. */
	public VideoInvite inviteVideoBack(String fromUid, String toUid) {
		VideoInvite v = new VideoInvite();
		String name;
		synchronized (this) {
			v.id = nextId();
			v.fromUid = fromUid;
			v.toUid = toUid;
			videoInvites.put(v.id, v);
			name = users.get(fromUid).name;
		}
		if (noticeSender != null) {
			noticeSender.sendNotice(toUid, fromUid, name, "live_invite",
					Json.write(Json.obj("id", v.id, "inviter", Json.obj("id", fromUid, "name", name))));
		}
		return v;
	}

	/** Demo data: one company "demo" (id 1) with three users (password 123456) and one group. */
	public static FieldState seeded() {
		FieldState s = new FieldState();
		s.addCompany("1", "demo");
		s.addDept("10", "1", "Head office", "0");
		s.addDept("11", "1", "Patrol team", "10");
		s.addUser("101", "1", "zhang", "Zhang Wei", "123456", "10", true, null);
		s.addUser("102", "1", "li", "Li Na", "123456", "11", false, "101");
		s.addUser("103", "1", "wang", "Wang Fang", "123456", "11", false, "101");
		List<String> all = new ArrayList<String>();
		all.add("102");
		all.add("103");
		s.addGroup("1", "Patrol", "fixed", "101", all);
		Notice n = new Notice();
		n.id = s.nextId();
		n.comId = "1";
		n.title = "Welcome";
		n.content = "Shift starts at 8:00.";
		n.time = System.currentTimeMillis() / 1000;
		s.notices.put(n.id, n);
		return s;
	}

	public synchronized Company companyByName(String nameOrId) {
		if (nameOrId == null) {
			return null;
		}
		for (Company c : companies.values()) {
			if (c.name.equalsIgnoreCase(nameOrId.trim()) || c.id.equals(nameOrId.trim())) {
				return c;
			}
		}
		return null;
	}

	public synchronized User userByAccount(String comId, String account) {
		for (User u : users.values()) {
			if (u.account.equalsIgnoreCase(account) && (comId == null || comId.length() == 0 || u.comId.equals(comId))) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userBySesToken(String token) {
		if (token == null || token.length() == 0) {
			return null;
		}
		for (User u : users.values()) {
			if (token.equals(u.sesToken)) {
				return u;
			}
		}
		return null;
	}

	/** IM login check: the token handed out at HTTP login for this user. */
	public synchronized String imTokenOf(String uid) {
		User u = users.get(uid);
		return u == null ? null : u.imToken;
	}

	public synchronized List<Group> groupsOf(String uid) {
		List<Group> out = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (!g.deleted && g.uids.contains(uid)) {
				out.add(g);
			}
		}
		return out;
	}

	/** A location reported over XMPP (xb:rtc:data) or HTTP goes to the user and the track. */
	public synchronized void addLocation(String uid, double lat, double lng, double acc, long time, String where) {
		User u = users.get(uid);
		if (u == null) {
			return;
		}
		u.lat = lat;
		u.lng = lng;
		u.locTime = time;
		TrackPoint p = new TrackPoint();
		p.uid = uid;
		p.lat = lat;
		p.lng = lng;
		p.acc = acc;
		p.time = time;
		p.location = where == null ? "" : where;
		tracks.add(p);
	}
}
