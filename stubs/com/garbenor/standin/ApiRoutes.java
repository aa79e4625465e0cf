/*
 * Stand-in for the field-work company HTTP API: the paths the walkie-talkie, field-staff and
 * recorder code calls, each answered from its parameters and FieldState (see FieldHttpServer).
 * Field names follow what the app's runners and models read.
 */
package com.garbenor.standin;

import com.garbenor.standin.FieldHttpServer.ApiError;
import com.garbenor.standin.FieldHttpServer.Req;
import com.garbenor.standin.FieldState.Approval;
import com.garbenor.standin.FieldState.Broadcast;
import com.garbenor.standin.FieldState.Company;
import com.garbenor.standin.FieldState.Dept;
import com.garbenor.standin.FieldState.Group;
import com.garbenor.standin.FieldState.Notice;
import com.garbenor.standin.FieldState.Record;
import com.garbenor.standin.FieldState.TrackPoint;
import com.garbenor.standin.FieldState.User;
import com.garbenor.standin.FieldState.VideoInvite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.garbenor.standin.FieldHttpServer.*;
import static com.garbenor.standin.Json.obj;
import static com.garbenor.standin.Json.split;

final class ApiRoutes {

	private ApiRoutes() {
	}

	/** Function catalogue shown to the app; the company has bought none of them. */
	static final String[][] FUNCTIONS = { { "4", "轨迹" }, { "approval", "审批" } };

	static void register(final FieldHttpServer srv, final FieldState s) {
		// ---- server lookup and login ----
		Handler getApi = r -> {
			Company c = s.companyByName(r.first("com_name", "account", "company"));
			if (c == null && r.p("ses_token").length() > 0) {
				User u = s.userBySesToken(r.p("ses_token"));
				c = u == null ? null : s.companies.get(u.comId);
			}
			// the host's weak code (sent as ses_token or sso_code) names its user's company
			String code = r.first("sso_code", "ses_token");
			if (c == null && code.length() > 0) {
				c = s.companies.get(weakCodeUser(s, code).comId);
			}
			if (c == null) {
				throw new ApiError(ERR_NO_COMPANY, "company does not exist");
			}
			return obj("url", srv.baseUrl(), "com_id", c.id, "com_name", c.name, "imurl", srv.getHost(),
					"import", srv.getXmppPort(), "talk_imurl", srv.getHost(), "talk_import", srv.getXmppPort(),
					"private_info_url", "", "web_is_https", false, "sso_token", "", "oss_endpoint", "",
					"oss_bucket", "", "video_server_url", srv.getHost() + ":554");
		};
		srv.route("/special/getapi", getApi);
		srv.route("/api/core/login/config", getApi);

		srv.route("/index/login", r -> {
			User u;
			if (r.p("h5_ses_token").length() > 0) {
				u = weakCodeUser(s, r.p("h5_ses_token"));
			} else {
				u = s.userByAccount(r.p("com_id"), r.p("account"));
				if (u == null || !u.pwdMd5.equalsIgnoreCase(r.p("pwd"))) {
					throw new ApiError(ERR_LOGIN, "wrong account or password");
				}
			}
			u.sesToken = s.newToken();
			u.loginKey = s.newToken();
			u.imToken = s.newToken();
			List<Object> folder = new ArrayList<Object>();
			for (String[] f : FUNCTIONS) {
				folder.add(obj("fun_id", f[0], "part_id", "1", "name", f[1]));
			}
			return obj("uid", u.uid, "name", u.name, "avatar", u.avatar, "com_id", u.comId,
					"ses_token", u.sesToken, "login_key", u.loginKey,
					// the company's bought functions (none unless added), no expiry groups
					"fun_list", bought(s, u.comId), "fun_expire", empty(), "fun_folder", folder,
					"isleader", u.leader, "is_manage", u.leader, "dept_root", root(s, u.comId),
					"loc_auth", u.leader ? 1 : 0, "is_open_daemon", false,
					"is_have_business", s.companies.get(u.comId).business,
					"talk_imurl", srv.getHost(), "talk_import", String.valueOf(srv.getXmppPort()),
					"talk_key", u.imToken,
					// the recorder's IM password, sealed with the password key the app shares
					"pwdex", sealPwd(u.imToken));
		});
		srv.route("/basic_server/configuration/im/info", r -> {
			User u = r.me();
			return obj("im_url", srv.getHost(), "im_port", srv.getXmppPort(), "im_uid", u.uid, "im_pwd", u.imToken);
		});
		srv.route("/x/index/modules", r -> {
			return obj("list", bought(s, r.me().comId));
		});
		srv.route("/intercom/auth/user", r -> {
			User u = r.me();
			return obj("broadcast_launch", u.leader, "intercom_manage", u.leader);
		});
		srv.route("/intercom/pre/getsign", r -> obj("sdkAppId", 0, "accountType", 0, "appIdAt3rd", "",
				"identifier", r.me().uid, "user_sig", ""));
		// an update when the published release is newer than the version the app sends (none sent: any)
		// with its notes and, when one is published, its package served under /files/
		srv.route("/update/update", r -> {
			String name = "app-" + s.appVersion + ".apk";
			if (s.appPackage != null) {
				s.files.put(name, s.appPackage);
			}
			return obj("is_update", newer(s.appVersion, r.p("ver")) ? "1" : "0", "is_must", "0", "title",
					s.appVersion.isEmpty() ? "" : "版本 " + s.appVersion, "content", s.appNotes, "ver", s.appVersion,
					"url", s.appPackage == null ? "" : srv.baseUrl() + "/files/" + name, "time", 0);
		});
		Handler funAuth = r -> {
			// whose records the user may see: his own (1), and his subordinates' (2) when he leads anyone
			int viewType = 1 | (subordinates(s, r.me(), "").isEmpty() ? 0 : 2);
			return obj("list", empty(), "view_type", viewType, "use_plan", false, "plan_auth", 0, "add_auth", viewType);
		};
		srv.route("/index/auth", funAuth);
		srv.route("/index/opauth", funAuth);

		// ---- intercom groups ----
		srv.route("/intercom/index/list", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Group g : s.groupsOf(u.uid)) {
				Map<String, Object> j = groupJson(s, g, !"1".equals(r.p("no_users")));
				// the members a nearby dispatch called in are held in it until it is dissolved
				if ("dispatch".equals(g.kind) && !u.uid.equals(g.createUid)) {
					j.put("is_invited", true);
					j.put("invited_type", "nearby");
				}
				l.add(j);
			}
			return obj("list", l);
		});
		srv.route("/intercom/index/detail", r -> groupJson(s, memberGroup(s, r), true));
		srv.route("/intercom/index/priority", r -> {
			User u = r.me();
			Map<String, Object> l = obj();
			for (String id : split(r.p("group_id_str"))) {
				Group g = s.groups.get(id);
				if (g != null && !g.deleted && g.uids.contains(u.uid)) {
					l.put(id, g.leaders.contains(u.uid) ? "2" : "1");
				}
			}
			return obj("list", l);
		});
		Handler dissolve = r -> {
			User u = r.me();
			Group g = group(s, r.first("id", "intercom_id"));
			if (!u.uid.equals(g.createUid) && !u.leader) {
				throw new ApiError(ERR_PERMISSION, "only the creator may dissolve this group");
			}
			if ("fixed".equals(g.kind)) {
				throw new ApiError(ERR_PERMISSION, "a fixed group is deleted from the group list");
			}
			g.deleted = true;
			return obj("id", g.id);
		};
		srv.route("/intercom/index/delete", dissolve);
		srv.route("/appintercom/intercom/dissove", dissolve);
		srv.route("/intercom/index/ball", r -> {
			User u = r.me();
			if (r.params.containsKey("ids")) {
				u.ballGroups.clear();
				for (String id : split(r.p("ids"))) {
					Group g = s.groups.get(id);
					if (g != null && !g.deleted && g.uids.contains(u.uid)) {
						u.ballGroups.add(id);
					}
				}
			}
			return obj("list", list(u.ballGroups));
		});
		srv.route("/appintercom/intercom/create", r -> {
			User u = r.me();
			List<String> uids = companyUsers(s, u, r.p("uids"), r.p("dept_ids"));
			String name = r.p("name").isEmpty() ? u.name + "'s talk" : r.p("name");
			return groupJson(s, s.addGroup(u.comId, name, "temp", u.uid, uids), true);
		});
		srv.route("/intercom/phone/list", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Group g : s.groups.values()) {
				if (!g.deleted && "fixed".equals(g.kind) && g.comId.equals(u.comId)
						&& (u.leader || g.uids.contains(u.uid))) {
					l.add(groupJson(s, g, false));
				}
			}
			return page(r, l);
		});
		srv.route("/intercom/phone/detail", r -> obj("info", groupJson(s, memberOrLeaderGroup(s, r), true)));
		srv.route("/intercom/phone/delete", r -> {
			User u = r.me();
			Group g = group(s, r.p("id"));
			if (!u.leader && !u.uid.equals(g.createUid)) {
				throw new ApiError(ERR_PERMISSION, "no permission to delete this group");
			}
			g.deleted = true;
			return obj("id", g.id);
		});
		srv.route("/intercom/phone/edit2", r -> {
			User u = r.me();
			if (!u.leader) {
				throw new ApiError(ERR_PERMISSION, "no permission to manage groups");
			}
			List<String> uids = companyUsers(s, u, r.p("uids"), r.p("dept_ids"));
			if (r.p("name").trim().isEmpty() || uids.isEmpty()) {
				throw new ApiError(ERR_PARAM, "name and members are required");
			}
			Group g;
			if (r.p("id").isEmpty()) {
				g = s.addGroup(u.comId, r.p("name"), "fixed", u.uid, uids);
			} else {
				g = group(s, r.p("id"));
				g.name = r.p("name");
				g.uids.clear();
				g.uids.add(g.createUid);
				for (String id : uids) {
					if (!g.uids.contains(id)) {
						g.uids.add(id);
					}
				}
			}
			g.expireTime = r.p("expire_time");
			return groupJson(s, g, true);
		});

		// ---- broadcasts ----
		srv.route("/intercom/broadcast/start", r -> {
			User u = r.me();
			if (!u.leader) {
				throw new ApiError(ERR_PERMISSION, "no permission to broadcast");
			}
			List<String> gids = split(r.p("group_ids"));
			if (gids.isEmpty()) {
				throw new ApiError(ERR_PARAM, "no group chosen");
			}
			for (String gid : gids) {
				Group g = s.groups.get(gid);
				if (g == null || g.deleted || !g.uids.contains(u.uid)) {
					throw new ApiError(ERR_NOT_IN_GROUP, "not a member of group " + gid);
				}
			}
			for (Broadcast b : s.broadcasts.values()) {
				if (b.active && b.uid.equals(u.uid)) {
					b.active = false;
				}
			}
			Broadcast b = new Broadcast();
			b.id = s.nextId();
			b.uid = u.uid;
			b.groupIds.addAll(gids);
			b.start = System.currentTimeMillis() / 1000;
			s.broadcasts.put(b.id, b);
			return obj("id", b.id);
		});
		srv.route("/intercom/broadcast/end", r -> {
			Broadcast b = ownBroadcast(s, r);
			b.active = false;
			b.url = r.p("url");
			b.time = parseInt(r.p("time"));
			return obj("id", b.id);
		});
		srv.route("/intercom/broadcast/endupdate", r -> {
			Broadcast b = ownBroadcast(s, r);
			b.url = r.p("url");
			if (r.p("time").length() > 0) {
				b.time = parseInt(r.p("time"));
			}
			return obj("id", b.id);
		});
		srv.route("/intercom/broadcast/list", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Broadcast b : s.broadcasts.values()) {
				if (!b.active && reaches(s, b, u)) {
					l.add(0, broadcastJson(s, b));
				}
			}
			return page(r, l);
		});
		srv.route("/intercom/broadcast/notice", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			Map<String, Object> out = obj("list", l);
			for (Broadcast b : s.broadcasts.values()) {
				if (b.active && b.uid.equals(u.uid)) {
					out.put("broadcasting", broadcastJson(s, b));
				} else if (b.active && reaches(s, b, u)) {
					l.add(broadcastJson(s, b));
				}
			}
			return out;
		});

		// ---- voice records ----
		srv.route("/intercom/record/add", r -> {
			User u = r.me();
			Group g = s.groups.get(r.p("intercom_id"));
			if (g == null || g.deleted) {
				throw new ApiError(ERR_GROUP_DELETED, "the group was deleted");
			}
			if (!g.uids.contains(u.uid)) {
				throw new ApiError(ERR_NOT_IN_GROUP, "you were removed from the group");
			}
			Record rec = new Record();
			rec.id = s.nextId();
			rec.groupId = g.id;
			rec.uid = u.uid;
			rec.url = r.p("url");
			rec.size = parseInt(r.p("size"));
			rec.sendTime = System.currentTimeMillis() / 1000;
			rec.readBy.add(u.uid);
			s.records.put(rec.id, rec);
			return obj("id", rec.id);
		});
		srv.route("/intercom/record/list", r -> {
			User u = r.me();
			Group g = memberGroup(s, r);
			List<Object> l = new ArrayList<Object>();
			for (Record rec : s.records.values()) {
				if (rec.groupId.equals(g.id)) {
					User from = s.users.get(rec.uid);
					l.add(0, obj("id", rec.id, "intercom_id", rec.groupId, "url", rec.url, "size", rec.size,
							"send_time", rec.sendTime, "played", rec.readBy.contains(u.uid),
							"create_user", obj("uid", rec.uid, "name", from == null ? "" : from.name,
									"avatar", from == null ? "" : from.avatar)));
				}
			}
			return page(r, l);
		});
		srv.route("/intercom/record/read", r -> {
			User u = r.me();
			int n = 0;
			for (String id : split(r.first("id", "ids", "record_id"))) {
				Record rec = s.records.get(id);
				if (rec != null && s.groups.get(rec.groupId).uids.contains(u.uid) && rec.readBy.add(u.uid)) {
					n++;
				}
			}
			return obj("count", n);
		});

		// ---- uploads ----
		Handler upload = r -> {
			r.me();
			if (r.files.isEmpty()) {
				throw new ApiError(ERR_PARAM, "no file");
			}
			List<Object> urls = new ArrayList<Object>();
			String first = null;
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				String name = s.nextId() + "_" + r.fileNames.get(f.getKey()).replaceAll("[^A-Za-z0-9._-]", "_");
				s.files.put(name.toLowerCase(Locale.ROOT), f.getValue());
				String url = srv.baseUrl() + "/files/" + name.toLowerCase(Locale.ROOT);
				urls.add(url);
				if (first == null) {
					first = url;
				}
			}
			return obj("url", first, "thumb_url", first, "list", urls);
		};
		srv.route("/common/upfile/index", upload);
		srv.route("/upfile_server/core/upfile/index", upload);
		srv.route("/api/upfile_server/core/upfile/index", upload);

		// ---- nearby dispatch ----
		srv.route("/api/intercom/nearby/location", r -> {
			User u = r.me();
			double lng1 = parseD(r.p("left_top_lng")), lat1 = parseD(r.p("left_top_lat"));
			double lng2 = parseD(r.p("right_bottom_lng")), lat2 = parseD(r.p("right_bottom_lat"));
			double myLng = parseD(r.p("cur_user_lng_position")), myLat = parseD(r.p("cur_user_lat_position"));
			List<Object> l = new ArrayList<Object>();
			for (User o : s.users.values()) {
				if (o == u || !o.comId.equals(u.comId) || o.locTime == 0) {
					continue;
				}
				if (o.lng >= Math.min(lng1, lng2) && o.lng <= Math.max(lng1, lng2) && o.lat >= Math.min(lat1, lat2)
						&& o.lat <= Math.max(lat1, lat2)) {
					boolean busy = false;
					for (Group g : s.groupsOf(o.uid)) {
						busy |= "dispatch".equals(g.kind) && !g.createUid.equals(o.uid);
					}
					l.add(obj("uid", o.uid, "name", o.name, "dept_name", deptName(s, o), "lng",
							String.valueOf(o.lng), "lat", String.valueOf(o.lat), "distance",
							String.valueOf(Math.round(meters(myLat, myLng, o.lat, o.lng))), "can_drag", true,
							"can_drag_msg", "", "boss_uid", o.leaderUid == null ? "" : o.leaderUid,
							"is_draged_other", busy));
				}
			}
			return page(r, l);
		});
		srv.route("/api/intercom/nearby/edit", r -> {
			User u = r.me();
			List<String> uids;
			if (r.p("uids").isEmpty()) {
				uids = new ArrayList<String>();
				for (String id : split(r.p("id"))) {
					Group old = s.groups.get(id);
					if (old != null && "dispatch".equals(old.kind) && old.createUid.equals(u.uid)) {
						for (String m : old.uids) {
							if (!uids.contains(m) && !m.equals(u.uid)) {
								uids.add(m);
							}
						}
					}
				}
			} else {
				uids = companyUsers(s, u, r.p("uids"), "");
			}
			if (uids.isEmpty()) {
				throw new ApiError(ERR_PARAM, "nobody chosen");
			}
			Group g = s.addGroup(u.comId, u.name + " dispatch", "dispatch", u.uid, uids);
			List<Object> info = new ArrayList<Object>();
			for (String m : g.uids) {
				info.add(obj("uid", m, "uname", s.users.get(m).name));
			}
			return obj("id", g.id, "name", g.name, "have_reject_user", false, "reject_uname", "",
					"users_info", Json.write(info));
		});
		srv.route("/api/intercom/nearby/list", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Group g : s.groups.values()) {
				if ("dispatch".equals(g.kind) && u.uid.equals(g.createUid)) {
					l.add(0, obj("id", g.id, "create_uid", g.createUid, "create_time", String.valueOf(g.createTime),
							"name", g.name, "uids", String.join(",", g.uids), "user_name", names(s, g.uids)));
				}
			}
			return page(r, l);
		});
		srv.route("/api/intercom/nearby/immessage", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Group g : s.groupsOf(u.uid)) {
				if ("dispatch".equals(g.kind) && !u.uid.equals(g.createUid)) {
					l.add(groupJson(s, g, false));
				}
			}
			return obj("list", l);
		});
		srv.route("/api/intercom/nearby/samegrouploc", r -> {
			Group g = memberGroup(s, r);
			List<Object> l = new ArrayList<Object>();
			for (String m : g.uids) {
				User o = s.users.get(m);
				if (o.locTime > 0) {
					l.add(obj("uid", o.uid, "id", o.uid, "name", o.name, "lat", String.valueOf(o.lat), "lng",
							String.valueOf(o.lng), "time", o.locTime, "is_online", s.online.contains(o.uid)));
				}
			}
			return obj("list", l);
		});

		// ---- org ----
		Handler search = r -> {
			User u = r.me();
			String q = r.first("search", "search_user_name", "keyword", "name", "key").toLowerCase(Locale.ROOT);
			List<Object> l = new ArrayList<Object>();
			for (User o : s.users.values()) {
				if (o.comId.equals(u.comId) && (o.name.toLowerCase(Locale.ROOT).contains(q)
						|| o.account.toLowerCase(Locale.ROOT).contains(q))) {
					l.add(userJson(s, o));
				}
			}
			return page(r, l);
		};
		Handler branch = r -> {
			User u = r.me();
			String id = r.first("deptid", "search_id", "dept_id", "id", "branch_id");
			if (id.isEmpty() || "0".equals(id)) {
				id = root(s, u.comId);
			}
			List<Object> l = new ArrayList<Object>();
			for (Dept d : s.depts.values()) {
				if (d.comId.equals(u.comId) && id.equals(d.parentId)) {
					int n = usersUnder(s, d.id).size();
					l.add(obj("id", d.id, "name", d.name, "pid", d.parentId, "isdept", true, "is_dept", true,
							"have_child", n > 0, "num", n, "count", n));
				}
			}
			for (User o : s.users.values()) {
				if (o.comId.equals(u.comId) && id.equals(o.deptId)) {
					Map<String, Object> j = userJson(s, o);
					j.put("is_mycontact", u.contacts.contains(o.uid));
					l.add(j);
				}
			}
			return obj("list", l, "id", id);
		};
		Handler branchOrSearch = r -> r.first("search_user_name", "keyword", "key", "search").isEmpty()
				? branch.handle(r) : search.handle(r);
		srv.route("/appintercom/branch/list", branch);
		srv.route("/message/branch", branch);
		srv.route("/locus/branch", branchOrSearch);
		srv.route("/user/user/search", search);
		srv.route("/message/searchpeople", search);
		srv.route("/index/subordinate", r -> page(r, subordinates(s, r.me(), "")));
		srv.route("/index/searchsubordinate", r -> page(r, subordinates(s, r.me(),
				r.first("search_user_name", "keyword", "name", "key").toLowerCase(Locale.ROOT))));
		Handler leader = r -> {
			User u = r.me();
			User l = u.leaderUid == null ? null : s.users.get(u.leaderUid);
			List<Object> out = new ArrayList<Object>();
			if (l != null) {
				out.add(userJson(s, l));
			}
			return obj("list", out);
		};
		srv.route("/common/companybiz/getdirectleader", leader);
		srv.route("/index/leader", leader);
		srv.route("/basic_server/basic/user/detail", r -> {
			User u = r.me();
			User o = s.users.get(r.first("uid", "id"));
			if (o == null || !o.comId.equals(u.comId)) {
				throw new ApiError(ERR_NOT_FOUND, "no such user");
			}
			Map<String, Object> j = userJson(s, o);
			j.put("is_mycontact", u.contacts.contains(o.uid));
			return j;
		});
		srv.route("/message/colleagueadd", r -> {
			User u = r.me();
			User o = s.users.get(r.first("uid", "id"));
			if (o == null || !o.comId.equals(u.comId) || o == u) {
				throw new ApiError(ERR_NOT_FOUND, "no such colleague");
			}
			u.contacts.add(o.uid);
			return obj("id", o.uid);
		});
		srv.route("/message/colleaguedel", r -> {
			User u = r.me();
			if (!u.contacts.remove(r.first("uid", "id"))) {
				throw new ApiError(ERR_NOT_FOUND, "not in your address book");
			}
			return obj("id", r.first("uid", "id"));
		});
		srv.route("/message/colleaguelist", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (String id : u.contacts) {
				l.add(userJson(s, s.users.get(id)));
			}
			return page(r, l);
		});
		srv.route("/index/guidance", r -> obj("id", "guidance", "start", s.companies.get(r.me().comId).startImage));

		// ---- settings ----
		srv.route("/setting/pwd", r -> {
			User u = r.me();
			String old = r.p("oldpwd");
			if (!u.pwdMd5.equalsIgnoreCase(old) && !u.pwdMd5.equals(FieldState.md5(old))) {
				throw new ApiError(ERR_LOGIN, "old password is wrong");
			}
			String pwd = r.p("pwd");
			if (pwd.isEmpty()) {
				throw new ApiError(ERR_PARAM, "new password is empty");
			}
			u.pwdMd5 = pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase(Locale.ROOT) : FieldState.md5(pwd);
			return obj();
		});
		srv.route("/setting/avatar", r -> {
			User u = r.me();
			if (!r.files.isEmpty()) {
				Map<?, ?> up = (Map<?, ?>) upload.handle(r);
				u.avatar = String.valueOf(up.get("url"));
			} else {
				u.avatar = r.p("avatar");
			}
			return obj("avatar", u.avatar);
		});

		// ---- notices ----
		srv.route("/message/noticelist", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Notice n : s.notices.values()) {
				if (n.comId.equals(u.comId)) {
					l.add(0, obj("id", n.id, "title", n.title, "abstract", n.content, "time", n.time, "is_read", n.readBy.contains(u.uid)));
				}
			}
			return page(r, l);
		});
		srv.route("/message/getnotice", r -> {
			User u = r.me();
			Notice n = s.notices.get(r.p("id"));
			if (n == null || !n.comId.equals(u.comId)) {
				throw new ApiError(ERR_NOT_FOUND, "no such notice");
			}
			n.readBy.add(u.uid);
			return obj("id", n.id, "title", n.title, "content", n.content, "time", n.time);
		});

		// ---- locus ----
		Handler upLoc = r -> {
			User u = r.me();
			if (r.p("lat").length() > 0 && r.p("lng").length() > 0) {
				long t = r.first("loc_time", "uptime").isEmpty() ? System.currentTimeMillis() / 1000
						: parseLong(r.first("loc_time", "uptime"));
				s.addLocation(u.uid, parseD(r.p("lat")), parseD(r.p("lng")), parseD(r.p("acc")), t, r.p("location"));
			}
			return obj("servertime", System.currentTimeMillis() / 1000);
		};
		srv.route("/loc/locus/timeupload", upLoc);
		srv.route("/locus/online", upLoc);
		srv.route("/loc/locus/onlinefix", upLoc);
		// locating one user now: his latest point (an error text when he was never located)
		srv.route("/loc/locus/onlinelocate", r -> {
			User o = visibleUser(s, r);
			TrackPoint last = null;
			for (TrackPoint p : s.tracks) {
				if (p.uid.equals(o.uid)) {
					last = p;
				}
			}
			if (last == null) {
				return obj("error_code", 1, "error_text", "该人员暂无定位");
			}
			return obj("lat", last.lat, "lng", last.lng, "acc", last.acc, "time", last.time, "location", last.location);
		});
		srv.route("/loc/locus/islocation", r -> {
			User u = r.me();
			User o = r.p("uid").isEmpty() ? u : s.users.get(r.p("uid"));
			if (o == null) {
				throw new ApiError(ERR_NOT_FOUND, "no such user");
			}
			return obj("islocation", o.locAgreed ? 1 : 2, "timeparam", 300, "servertime",
					System.currentTimeMillis() / 1000, "start_time", 0, "end_time", 0, "texttime", "00:00-24:00",
					"textweek", "1,2,3,4,5,6,7", "istoday", true);
		});
		srv.route("/loc/locus/agree", r -> {
			r.me().locAgreed = true;
			return obj();
		});
		srv.route("/locus/upstatus", r -> {
			User u = r.me();
			s.events.add(obj("uid", u.uid, "kind", "status", "status", r.p("status")));
			return obj();
		});
		srv.route("/locus/location", r -> {
			User o = visibleUser(s, r);
			return obj("uid", o.uid, "name", o.name, "lat", String.valueOf(o.lat), "lng", String.valueOf(o.lng),
					"time", o.locTime, "status", o.locTime > 0 ? 1 : 0);
		});
		srv.route("/locus/locationstatus", r -> {
			User o = visibleUser(s, r);
			return obj("uid", o.uid, "status", o.locTime > 0 ? 1 : 0, "is_online", s.online.contains(o.uid));
		});
		Handler track = r -> {
			User o = visibleUser(s, r);
			List<Object> l = new ArrayList<Object>();
			for (TrackPoint p : s.tracks) {
				if (p.uid.equals(o.uid)) {
					l.add(obj("lat", String.valueOf(p.lat), "lng", String.valueOf(p.lng), "acc", p.acc, "time",
							p.time, "location", p.location));
				}
			}
			return obj("list", l, "uid", o.uid);
		};
		srv.route("/location_server/loc/track/get", track);
		// fence warnings: a subordinate's latest leaving of one of his company's fences (a point of
		// his track outside it after one inside), until the leader clears it
		srv.route("/loc/locus/offdutynotification", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Object j : subordinates(s, u, "")) {
				User o = s.users.get(((Map<?, ?>) j).get("uid"));
				Object[] left = lastFenceLeave(s, o);
				if (left != null && !u.clearedOffDuty.contains(o.uid + "@" + left[1])) {
					Map<?, ?> f = (Map<?, ?>) left[0];
					l.add(obj("uid", o.uid, "name", o.name, "uname", o.name, "dept_name", deptName(s, o), "time",
							left[1], "leave_ts", left[1], "fence_name", f.get("name"), "read_status", false));
				}
			}
			return page(r, l);
		});
		srv.route("/loc/locus/clearoffdutynotice", r -> {
			User u = r.me();
			for (Object j : subordinates(s, u, "")) {
				User o = s.users.get(((Map<?, ?>) j).get("uid"));
				Object[] left = lastFenceLeave(s, o);
				if (left != null && (r.p("uid").isEmpty() || r.p("uid").equals(o.uid))) {
					u.clearedOffDuty.add(o.uid + "@" + left[1]);
				}
			}
			return obj();
		});
		// the leavings the warnings come from, newest first, under a header for each day (its local
		// midnight and how many): from the leaving until back inside (0: still outside)
		srv.route("/loc/locus/historyoffdutydet", r -> {
			User o = visibleUser(s, r);
			List<Object[]> leaves = fenceLeaves(s, o);
			leaves.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
			List<Object> l = new ArrayList<Object>();
			Map<String, Object> head = null;
			for (Object[] e : leaves) {
				java.time.ZoneId zone = java.time.ZoneId.systemDefault();
				long day = java.time.Instant.ofEpochSecond((Long) e[1]).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
				if (head == null || !head.get("time").equals(day)) {
					l.add(head = obj("is_title", true, "time", day, "num", 0));
				}
				head.put("num", (Integer) head.get("num") + 1);
				l.add(obj("start_time", e[1], "end_time", e[2]));
			}
			return obj("list", l, "uid", o.uid);
		});
		srv.route("/loc/locus/getfence", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : s.fences) {
				if (u.comId.equals(f.get("comId"))) {
					l.add(f);
				}
			}
			return obj("list", l);
		});
		srv.route("/locus/history", track);
		// per subordinate in [start_time, end_time] (now at most): each stretch of over an hour
		// without a location is one off-duty spell
		srv.route("/locus/offdutysummary", r -> {
			User u = r.me();
			long now = System.currentTimeMillis() / 1000;
			long start = parseLong(r.p("start_time")), end = Math.min(now, r.p("end_time").isEmpty() ? now : parseLong(r.p("end_time")));
			List<Object> l = new ArrayList<Object>();
			for (Object j : subordinates(s, u, "")) {
				User o = s.users.get(((Map<?, ?>) j).get("uid"));
				int num = 0;
				long last = start, dur = 0;
				List<Long> times = new ArrayList<Long>();
				for (TrackPoint p : s.tracks) {
					if (p.uid.equals(o.uid) && p.time >= start && p.time <= end) {
						times.add(p.time);
					}
				}
				times.sort(null);
				times.add(end);
				for (long t : times) {
					if (t - last > 3600) {
						num++;
						dur += t - last;
					}
					last = t;
				}
				if (num > 0) {
					l.add(obj("uid", o.uid, "name", o.name, "dept_name", deptName(s, o), "num", num, "duration", dur));
				}
			}
			return page(r, l);
		});
		// oneself and one's subordinates: points and kilometres travelled in [start_time, end_time]
		srv.route("/loc/locus/locationanalyse", r -> {
			User u = r.me();
			long start = parseLong(r.p("start_time"));
			long end = r.p("end_time").isEmpty() ? Long.MAX_VALUE : parseLong(r.p("end_time"));
			List<Object> who = subordinates(s, u, "");
			who.add(0, userJson(s, u));
			List<Object> l = new ArrayList<Object>();
			for (Object j : who) {
				User o = s.users.get(((Map<?, ?>) j).get("uid"));
				TrackPoint prev = null, first = null;
				double m = 0;
				int n = 0;
				for (TrackPoint p : s.tracks) {
					if (p.uid.equals(o.uid) && p.time >= start && p.time <= end) {
						m += prev == null ? 0 : meters(prev.lat, prev.lng, p.lat, p.lng);
						first = first == null ? p : first;
						prev = p;
						n++;
					}
				}
				l.add(obj("uid", o.uid, "name", o.name, "dept_name", deptName(s, o), "points", n, "mileage",
						Math.round(m / 10) / 100.0, "start_time", first == null ? 0 : first.time, "end_time",
						prev == null ? 0 : prev.time));
			}
			return page(r, l);
		});

		// ---- misc field-staff ----
		srv.route("/experience/funtime", r -> {
			s.events.add(obj("uid", r.me().uid, "kind", "funtime", "data", r.params.toString()));
			return obj();
		});
		srv.route("/common/enter/iosblacklist", r -> {
			r.me();
			return obj("list", new ArrayList<Object>(s.mockLocationApps));
		});
		srv.route("/common/enter/safetypackage", r -> {
			r.me();
			return obj("list", new ArrayList<Object>(s.tutorials));
		});
		Handler unpaid = r -> {
			r.me();
			throw new ApiError(ERR_UNPAID, "this function has not been purchased");
		};
		for (String p : new String[] { "/fun/analyze", "/offline/downclientorder", "/offline/downclient",
				"/offline/downgoods", "/offline/downpatrol", "/offline/uppatrol" }) {
			srv.route(p, unpaid);
		}
		srv.route("/basic_server/im/group/create", r -> {
			User u = r.me();
			Group g = s.addGroup(u.comId, r.p("name").isEmpty() ? u.name + "'s chat" : r.p("name"), "im", u.uid,
					companyUsers(s, u, r.first("uids", "user_ids"), chosenDepts(s, u, r)));
			return groupJson(s, g, true);
		});
		srv.route("/basic_server/im/group/invite", r -> {
			User u = r.me();
			Group g = memberGroup(s, r);
			for (String m : companyUsers(s, u, r.first("uids", "user_ids"), chosenDepts(s, u, r))) {
				if (!g.uids.contains(m)) {
					g.uids.add(m);
				}
			}
			return groupJson(s, g, true);
		});

		// ---- approvals (leave, cost, travel, restitution) ----
		for (final String m : new String[] { "leave", "cost", "travel", "restitution" }) {
			Handler add = r -> {
				User u = r.me();
				Approval a = r.p("id").isEmpty() ? new Approval() : ownApproval(s, r, m);
				if (a.id == null) {
					a.id = s.nextId();
					a.module = m;
					a.uid = u.uid;
					a.time = System.currentTimeMillis() / 1000;
					s.approvals.put(a.id, a);
				}
				a.fields.clear();
				for (Map.Entry<String, String> e : r.params.entrySet()) {
					if (!e.getKey().equals("user") && !e.getKey().equals("ses_token") && !e.getKey().equals("login_sign")) {
						a.fields.put(e.getKey(), e.getValue());
					}
				}
				String approver = r.first("approval_id", "approve_uid");
				a.approverUid = approver.isEmpty() ? (u.leaderUid == null ? u.uid : u.leaderUid) : approver;
				a.status = 0;
				return obj("id", a.id);
			};
			srv.route("/" + m + "/add", add);
			srv.route("/" + m + "/adds", add);
			srv.route("/" + m + "/update", add);
			srv.route("/" + m + "/list", r -> {
				User u = r.me();
				List<Object> l = new ArrayList<Object>();
				for (Approval a : s.approvals.values()) {
					if (a.module.equals(m) && (a.uid.equals(u.uid) || u.uid.equals(a.approverUid))
							&& (r.p("status").isEmpty() || r.p("status").equals(String.valueOf(a.status)))) {
						l.add(0, approvalJson(s, a));
					}
				}
				return page(r, l);
			});
			Handler detail = r -> {
				User u = r.me();
				Approval a = s.approvals.get(r.p("id"));
				if (a == null || !a.module.equals(m) || !(a.uid.equals(u.uid) || u.uid.equals(a.approverUid) || u.leader)) {
					throw new ApiError(ERR_NOT_FOUND, "no such approval");
				}
				return approvalJson(s, a);
			};
			srv.route("/" + m + "/detail", detail);
			srv.route("/" + m + "/details", detail);
			srv.route("/" + m + "/approve", r -> {
				User u = r.me();
				Approval a = s.approvals.get(r.p("id"));
				if (a == null || !a.module.equals(m)) {
					throw new ApiError(ERR_NOT_FOUND, "no such approval");
				}
				if (!u.uid.equals(a.approverUid) || a.status != 0) {
					throw new ApiError(ERR_PERMISSION, "not waiting for your approval");
				}
				a.remark = r.p("approve_remark");
				if ("2".equals(r.p("type"))) {
					a.status = 2;
				} else if (r.p("approval_id").length() > 0 && !r.p("approval_id").equals(u.uid)) {
					a.passedBy.add(u.uid);
					a.approverUid = r.p("approval_id"); // passed on to the next approver
				} else {
					a.status = 1;
				}
				return approvalJson(s, a);
			});
			srv.route("/" + m + "/del", r -> {
				Approval a = ownApproval(s, r, m);
				if (a.status != 0) {
					throw new ApiError(ERR_PERMISSION, "a finished approval cannot be deleted");
				}
				s.approvals.remove(a.id);
				return obj("id", a.id);
			});
			srv.route("/" + m + "/gettype", r -> {
				r.me();
				return obj("list", list(java.util.Arrays.asList(obj("id", "1", "name", "General"),
						obj("id", "2", "name", "Urgent"))));
			});
		}
		srv.route("/approve/diyapprove/search", r -> {
			User u = r.me();
			List<Object> l = new ArrayList<Object>();
			for (Approval a : s.approvals.values()) {
				if (u.uid.equals(a.approverUid) && a.status == 0) {
					l.add(approvalJson(s, a));
				}
			}
			return page(r, l);
		});

		// ---- recorder: the RTSP server's session lists (no pusher runs here) ----
		srv.route("/api/v1/getrtsplivesessions", r -> obj("EasyDarwin", obj("Body", obj("Sessions", empty(),
				"SessionCount", 0))));
		srv.route("/rtsp/list", r -> obj("list", empty()));
		// the recorder's answers to a video-back invitation (VideoBackHttp)
		for (final String step : new String[] { "reply", "refuse", "close" }) {
			srv.route("/live/invite/" + step, r -> {
				User u = r.me();
				VideoInvite v = s.videoInvites.get(r.p("id"));
				if (v == null || !v.toUid.equals(u.uid)) {
					throw new ApiError(ERR_NOT_FOUND, "no such invitation");
				}
				if (!"waiting".equals(v.status) && !"received".equals(v.status)) {
					throw new ApiError(ERR_PARAM, "the invitation was " + v.status);
				}
				v.status = "reply".equals(step) ? "received" : "refuse".equals(step) ? "refused" : "closed";
				v.reason = r.p("reason");
				return obj("id", v.id, "status", v.status);
			});
		}
	}

	// ---------------------------------------------------------------- helpers

	/** AES/CBC of a password with the key and IV the app's AESCrypt opens it with, Base64. */
	static String sealPwd(String pwd) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("KEY_PLACEHOLDER!".getBytes(), "AES"),
					new javax.crypto.spec.IvParameterSpec("ZEbe9AWgGBxR09sB".getBytes()));
			return java.util.Base64.getEncoder().encodeToString(c.doFinal(pwd.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, Object> page(Req r, List<Object> all) {
		int offset = parseInt(r.p("offset"));
		int size = 20;
		List<Object> part = all.subList(Math.min(offset, all.size()), Math.min(offset + size, all.size()));
		return obj("list", new ArrayList<Object>(part), "hasmore", offset + size < all.size(), "offset",
				Math.min(offset + size, all.size()), "total", all.size());
	}

	/** Ids of the modules the company bought, as the login's fun_list and the modules list. */
	static List<Object> bought(FieldState s, String comId) {
		Company c = s.companies.get(comId);
		return c == null ? empty() : new ArrayList<Object>(c.modules);
	}

	static String root(FieldState s, String comId) {
		for (Dept d : s.depts.values()) {
			if (d.comId.equals(comId) && "0".equals(d.parentId)) {
				return d.id;
			}
		}
		return "0";
	}

	static String deptName(FieldState s, User u) {
		Dept d = s.depts.get(u.deptId);
		return d == null ? "" : d.name;
	}

	static Map<String, Object> userJson(FieldState s, User u) {
		return obj("id", u.uid, "uid", u.uid, "name", u.name, "account", u.account, "avatar", u.avatar,
				"isdept", false, "pid", u.deptId, "dept_id", u.deptId, "dept_name", deptName(s, u), "is_leader", u.leader, "leader_uid",
				u.leaderUid == null ? "" : u.leaderUid, "is_online", s.online.contains(u.uid));
	}

	static String names(FieldState s, List<String> uids) {
		StringBuilder sb = new StringBuilder();
		for (String id : uids) {
			User u = s.users.get(id);
			if (u != null) {
				sb.append(sb.length() > 0 ? "," : "").append(u.name);
			}
		}
		return sb.toString();
	}

	static Map<String, Object> groupJson(FieldState s, Group g, boolean withUsers) {
		User creator = s.users.get(g.createUid);
		Map<String, Object> j = obj("id", g.id, "intercom_id", g.id, "name", g.name, "intercom_name", g.name,
				"room_id", g.id, "type", g.kind, "com_id", g.comId, "usernumber_all", g.uids.size(), "total_num",
				g.uids.size(), "allpowerful_uid", g.createUid, "boss_uid", g.createUid, "create_uid", g.createUid,
				"create_user_name", creator == null ? "" : creator.name, "uids", String.join(",", g.uids),
				"leader_uids", String.join(",", g.leaders), "user_name", names(s, g.uids), "create_time",
				String.valueOf(g.createTime), "expire_time", g.expireTime, "is_delete", g.deleted,
				"is_created_by_phone", !"fixed".equals(g.kind));
		if (withUsers) {
			List<Object> users = new ArrayList<Object>();
			for (String id : g.uids) {
				User u = s.users.get(id);
				if (u != null) {
					Map<String, Object> uj = userJson(s, u);
					uj.put("is_command", g.leaders.contains(id));
					users.add(uj);
				}
			}
			j.put("users", users);
		}
		return j;
	}

	static Map<String, Object> broadcastJson(FieldState s, Broadcast b) {
		User u = s.users.get(b.uid);
		return obj("id", b.id, "uid", b.uid, "uname", u == null ? "" : u.name, "status", b.active ? "2" : "1",
				"group_id", String.join(",", b.groupIds), "url", b.url, "time", b.time, "create_time", b.start);
	}

	/** Approval status as the app reads it, by the state's 0 waiting, 1 passed, 2 rejected. */
	static final String[] APP_STATUS = { "2", "1", "3" };

	static Map<String, Object> approvalJson(FieldState s, Approval a) {
		User u = s.users.get(a.uid);
		User ap = s.users.get(a.approverUid);
		String status = APP_STATUS[a.status];
		// the process (read from the item itself): the approvers who passed it on, then the current one
		List<Object> steps = new ArrayList<Object>();
		for (String id : a.passedBy) {
			steps.add(obj("user", java.util.Arrays.asList(obj("id", id, "name", s.users.get(id).name)), "status", "1"));
		}
		steps.add(obj("user", java.util.Arrays.asList(obj("id", a.approverUid, "name", ap == null ? "" : ap.name)),
				"status", status, "remark", a.remark));
		Map<String, Object> j = obj("id", a.id, "uid", a.uid, "uname", u == null ? "" : u.name, "status",
				status, "approve_uid", a.approverUid, "approve_name", ap == null ? "" : ap.name,
				"approve_remark", a.remark, "create_time", a.time, "editmode",
				a.status == 0 && a.passedBy.isEmpty() ? 1 : 0, "is_show_next_approve", a.status == 0 && furtherApprover(s, a),
				"process_list", steps);
		for (Map.Entry<String, String> e : a.fields.entrySet()) {
			if (!j.containsKey(e.getKey())) {
				j.put(e.getKey(), e.getValue());
			}
		}
		return j;
	}

	/** Whether a waiting approval may be passed on: a colleague of the applicant not yet in its steps. */
	static boolean furtherApprover(FieldState s, Approval a) {
		User applicant = s.users.get(a.uid);
		for (User o : s.users.values()) {
			if (applicant != null && o.comId.equals(applicant.comId) && !o.uid.equals(a.uid)
					&& !o.uid.equals(a.approverUid) && !a.passedBy.contains(o.uid)) {
				return true;
			}
		}
		return false;
	}

	/** The user a weak code of the host signs in; an unknown code is refused. */
	static User weakCodeUser(FieldState s, String code) throws ApiError {
		User u = s.users.get(s.weakCodes.get(code));
		if (u == null) {
			throw new ApiError(ERR_SSO_CODE, "the code is not valid");
		}
		return u;
	}

	static Group group(FieldState s, String id) throws ApiError {
		Group g = s.groups.get(id);
		if (g == null || g.deleted) {
			throw new ApiError(ERR_GROUP_DELETED, "the group was deleted");
		}
		return g;
	}

	static Group memberGroup(FieldState s, Req r) throws ApiError {
		User u = r.me();
		Group g = group(s, r.first("id", "intercom_id", "group_id"));
		if (!g.uids.contains(u.uid)) {
			throw new ApiError(ERR_NOT_IN_GROUP, "not a member of this group");
		}
		return g;
	}

	static Group memberOrLeaderGroup(FieldState s, Req r) throws ApiError {
		User u = r.me();
		Group g = group(s, r.first("id", "intercom_id"));
		if (!g.uids.contains(u.uid) && !(u.leader && u.comId.equals(g.comId))) {
			throw new ApiError(ERR_NOT_IN_GROUP, "not a member of this group");
		}
		return g;
	}

	static Broadcast ownBroadcast(FieldState s, Req r) throws ApiError {
		User u = r.me();
		Broadcast b = s.broadcasts.get(r.p("id"));
		if (b == null || !b.uid.equals(u.uid)) {
			throw new ApiError(ERR_NOT_FOUND, "no such broadcast of yours");
		}
		return b;
	}

	static Approval ownApproval(FieldState s, Req r, String module) throws ApiError {
		User u = r.me();
		Approval a = s.approvals.get(r.p("id"));
		if (a == null || !a.module.equals(module) || !a.uid.equals(u.uid)) {
			throw new ApiError(ERR_NOT_FOUND, "no such approval of yours");
		}
		return a;
	}

	static boolean reaches(FieldState s, Broadcast b, User u) {
		for (String gid : b.groupIds) {
			Group g = s.groups.get(gid);
			if (g != null && g.uids.contains(u.uid)) {
				return true;
			}
		}
		return false;
	}

	/** Members named by uids and dept_ids, limited to the caller's company. */
	static List<String> companyUsers(FieldState s, User me, String uids, String deptIds) {
		List<String> out = new ArrayList<String>();
		for (String id : split(uids)) {
			User u = s.users.get(id);
			if (u != null && u.comId.equals(me.comId) && !out.contains(id)) {
				out.add(id);
			}
		}
		for (String d : split(deptIds)) {
			for (String id : usersUnder(s, d)) {
				if (!out.contains(id) && s.users.get(id).comId.equals(me.comId)) {
					out.add(id);
				}
			}
		}
		return out;
	}

	/** The chosen departments (dept_str) and, when the caller's company is chosen (com_str), its root. */
	static String chosenDepts(FieldState s, User me, Req r) {
		return r.p("dept_str") + (split(r.p("com_str")).contains(me.comId) ? "," + root(s, me.comId) : "");
	}

	static List<String> usersUnder(FieldState s, String deptId) {
		List<String> out = new ArrayList<String>();
		for (User u : s.users.values()) {
			if (deptId.equals(u.deptId)) {
				out.add(u.uid);
			}
		}
		for (Dept d : s.depts.values()) {
			if (deptId.equals(d.parentId)) {
				out.addAll(usersUnder(s, d.id));
			}
		}
		return out;
	}

	static List<Object> subordinates(FieldState s, User me, String q) {
		List<Object> out = new ArrayList<Object>();
		List<String> todo = new ArrayList<String>();
		todo.add(me.uid);
		for (int i = 0; i < todo.size(); i++) {
			for (User u : s.users.values()) {
				if (todo.get(i).equals(u.leaderUid) && !todo.contains(u.uid)) {
					todo.add(u.uid);
					if (q.isEmpty() || u.name.toLowerCase(Locale.ROOT).contains(q)) {
						out.add(userJson(s, u));
					}
				}
			}
		}
		return out;
	}

	/** Oneself, one's subordinates, or anyone of the company for a leader. */
	static User visibleUser(FieldState s, Req r) throws ApiError {
		User me = r.me();
		String uid = r.first("uid", "id");
		User o = uid.isEmpty() ? me : s.users.get(uid);
		if (o == null || !o.comId.equals(me.comId)) {
			throw new ApiError(ERR_NOT_FOUND, "no such user");
		}
		if (o != me && !me.leader) {
			boolean sub = false;
			for (Object j : subordinates(s, me, "")) {
				sub |= o.uid.equals(((Map<?, ?>) j).get("uid"));
			}
			if (!sub) {
				throw new ApiError(ERR_PERMISSION, "not your subordinate");
			}
		}
		return o;
	}

	/** Whether version a (dotted numbers) is above b; an empty b is below any a. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length) && !a.isEmpty(); i++) {
			int d = parseInt(i < x.length ? x[i] : "0") - parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d > 0;
			}
		}
		return !a.isEmpty() && b.isEmpty();
	}

	/** The fence o last left and when (seconds), or null when his track never leaves one of his company's fences. */
	static Object[] lastFenceLeave(FieldState s, User o) {
		Object[] left = null;
		for (Object[] e : fenceLeaves(s, o)) {
			if (left == null || (Long) e[1] >= (Long) left[1]) {
				left = e;
			}
		}
		return left;
	}

	/** Each leaving of one of o's company's fences by his track (a point outside after one inside): {fence, when, first point back inside or 0}. */
	static List<Object[]> fenceLeaves(FieldState s, User o) {
		List<Object[]> l = new ArrayList<Object[]>();
		for (Map<String, Object> f : s.fences) {
			if (!o.comId.equals(f.get("comId"))) {
				continue;
			}
			boolean in = false;
			Object[] out = null;
			for (TrackPoint p : s.tracks) {
				if (p.uid.equals(o.uid)) {
					boolean inside = meters(p.lat, p.lng, ((Number) f.get("lat")).doubleValue(),
							((Number) f.get("lng")).doubleValue()) <= ((Number) f.get("radius")).doubleValue();
					if (in && !inside) {
						l.add(out = new Object[] { f, p.time, 0L });
					} else if (inside && out != null) {
						out[2] = p.time;
						out = null;
					}
					in = inside;
				}
			}
		}
		return l;
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long parseLong(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double parseD(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
