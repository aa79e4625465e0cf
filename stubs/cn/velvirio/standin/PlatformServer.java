/*
 * Stand-in for the SIP client's platform HTTP API (the "core-rest" auth service and the app
 * manager's device config) on loopback, with real in-memory state: accounts with their SIP number
 * and password, the tokens handed out at login, the devices that logged in. Every address it
 * hands the client (SIP, PoC agent, MQTT broker, IM, video, whiteboard) is this machine, at the
 * ports given to the constructor, so no call leaves loopback.
 *
 * Answers use the client's envelope {code: 0 | error, message, data}. Paths served:
 *   POST {core}/system/authManage/loginTo       accUsername, accPassword (SHA-256 hex), deviceId, deviceType
 *   GET  {core}/system/authManage/getAccountStatus  token
 *   GET  {core}/system/authManage/getBusinessInfo    token
 *   GET  {core}/system/authManage/heartbeat          token
 *   GET  {core}/system/authManage/tokenVerify        token
 *   GET  /dzcs-app-auth/auth/verify   token (a host app token from issueHostToken) — a platform token
 *   POST /ecis/data/third/login/loginTo  accUsername, deviceType, deviceId (third-party login: the
 *        account's name alone, vouched for by the third party)
 *   POST /velvirio-app-manager/data/config/getConfigBySipTel  token, devType, sipTel
 *   GET  /velvirio-app-manager/data/config/getConfigByMac     token, devType, mac
 * where {core} is /velvirio-core-rest/data, and the directory the contact SDK syncs (token header):
 *   POST .../data/contacts/orgCorpManage/listOrgCorpByParent, .../orgDeptManage/listOrgDept|queryOrgDept,
 *        .../orgMemberManage/listOrgMember|queryOrgMember (one corporation, one department, every
 *        account a member; the query forms answer one page), .../orgMemberManage/getOrgMemberDetail id,
 *   POST .../data/dispatch/dispGroupManage/listAccountDispGroup, .../dispMemberManage/listDispMember
 *        (one standing talk group, made by no account, holding every account, and the temporary groups the
 *        account made or is in), .../dispOperManage/listDispOper (none),
 *   POST .../data/dispatch/dispCenterManage/listDispCenter centerTel (the one dispatch centre; its number is
 *        what the device config hands out as centerId),
 *        .../dispGroupManage/saveDispGroup centerId, groupName, groupLevel, groupType, accId (the maker;
 *        a number is given when none is asked for), .../dispMemberManage/saveMultiDispMember groupId,
 *        memIds (member ids), GET|POST .../dispGroupManage/getDispGroupDetail id,
 *   POST .../data/contacts/orgMemberManage/findAccountByOrgMemberId (the member's account);
 *   GET  /velvirio-video/data/video/video/layer/list  id (0: top) — the camera tree's children, {code, list};
 * and the IM service under /velvirio-app-msg/ (MessageCenter). An account added while the push hook is
 * set is announced on {corp}/velvirio_core/dataChange/orgMember (ADD), as the platform announces a new member.
 * Unknown paths answer 404.
 */
package cn.velvirio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class PlatformServer {
    public static final String LOOPBACK = "127.0.0.1";
    public static final int DEFAULT_HTTP_PORT = 18180;
    private static final String CORE = "/velvirio-core-rest/data";

    /** An account of the platform: its login, the member it is, and its SIP number. */
    public static final class Account {
        public final int userId;
        public final String username;
        public final String passwordSha;
        public final String showname;
        public final int orgMemberId;
        public final String sipTel;
        public final String sipPwd;
        public final String mobile;
        public volatile String deviceId;

        Account(int userId, String username, String password, String showname, int orgMemberId, String sipTel, String sipPwd) {
            this.userId = userId;
            this.username = username;
            this.passwordSha = sha256(password);
            this.showname = showname;
            this.orgMemberId = orgMemberId;
            this.sipTel = sipTel;
            this.sipPwd = sipPwd;
            this.mobile = String.format("139%08d", userId);
        }
    }

    /** Ports of the other stand-ins the client is sent to. */
    public static final class Ports {
        public int sip = 5060;
        public int pbc = 18190;
        public int mqtt = 18183;
        public int appMsg = DEFAULT_HTTP_PORT;
        public int video = DEFAULT_HTTP_PORT;
        public int whiteboard = 18185;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** Tokens of the host app's own login (what the host hands the SDK), to the account they stand for. */
    private final Map<String, Account> hostTokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final Ports ports;
    private HttpServer server;
    /** The camera tree of the video server: node id to {parent id, name, device id, device number}. */
    private final Map<Long, String[]> videoNodes = new ConcurrentHashMap<>();
    /** The IM service (conversations, messages, files) under /velvirio-app-msg/. */
    public final MessageCenter messages = new MessageCenter(this);
    private int centerId = 1;
    /** A dispatch group saved by a client (a temporary talk group): number, name, maker's account, member ids. */
    static final class SavedGroup {
        final long id;
        final String no;
        final String name;
        final long accId;
        final int level;
        final java.util.Set<Integer> memIds = new java.util.concurrent.CopyOnWriteArraySet<>();

        SavedGroup(long id, String no, String name, long accId, int level) {
            this.id = id;
            this.no = no;
            this.name = name;
            this.accId = accId;
            this.level = level;
        }
    }

    private final Map<Long, SavedGroup> savedGroups = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong groupIds = new java.util.concurrent.atomic.AtomicLong(DEMO_GROUP_ID);

    public PlatformServer(Ports ports) {
        this.ports = ports;
    }

    public static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Account addAccount(String username, String password, String showname, String sipTel, String sipPwd) {
        int id = accounts.size() + 1;
        Account a = new Account(id, username, password, showname, 100 + id, sipTel, sipPwd);
        accounts.put(username, a);
        MessageCenter.Push p = messages.push;
        if (p != null) {
            Map<String, Object> change = new LinkedHashMap<>();
            change.put("id", a.orgMemberId);
            change.put("type", "ADD");
            change.put("data", String.valueOf(a.orgMemberId));
            p.publish("/1/velvirio_core/dataChange/orgMember", gson.toJson(change));
        }
        return a;
    }

    /** The host app logs the account in on its side and hands the SDK this token. */
    public String issueHostToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        hostTokens.put(token, accounts.get(username));
        return token;
    }

    private Map<String, Object> newToken(Account a, String deviceId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        a.deviceId = deviceId;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        return envelope(0, "success", data);
    }

    public Account accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Adds a node to the camera tree; a device (a camera) has a device id, a folder has null. */
    public void addVideoNode(long id, long parentId, String name, String devId, String devTel) {
        videoNodes.put(id, new String[]{String.valueOf(parentId), name, devId, devTel});
    }

    /** The children of one node of the camera tree; a folder is "parental". */
    private Object videoLayer(long parent) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (Map.Entry<Long, String[]> e : new java.util.TreeMap<>(videoNodes).entrySet()) {
            if (!String.valueOf(parent).equals(e.getValue()[0])) continue;
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("id", e.getKey());
            n.put("parentid", parent);
            n.put("name", e.getValue()[1]);
            n.put("parental", e.getValue()[2] == null ? 1 : 0);
            n.put("dev_id", e.getValue()[2]);
            n.put("dev_short_num", e.getValue()[3]);
            list.add(n);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("message", "success");
        m.put("list", list);
        return m;
    }

    /** The camera of the video tree with this device id (name, dev_id, dev_short_num), or null. */
    public Map<String, Object> camera(String devId) {
        for (String[] n : videoNodes.values()) {
            if (n[2] == null || !n[2].equals(devId)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", n[1]);
            m.put("dev_id", n[2]);
            m.put("dev_short_num", n[3]);
            return m;
        }
        return null;
    }

    public Account accountOfUserId(long userId) {
        for (Account a : accounts.values()) if (a.userId == userId) return a;
        return null;
    }

    public Account account(String username) {
        return accounts.get(username);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return query(ex.getRequestURI().getRawQuery(), new String(MessageCenter.read(ex.getRequestBody()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw, String form) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String part : new String[]{raw, form != null && form.contains("=") && !form.trim().startsWith("{") ? form : null}) {
            if (part == null || part.isEmpty()) continue;
            for (String kv : part.split("&")) {
                int i = kv.indexOf('=');
                if (i <= 0) continue;
                q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            if (ex.getRequestURI().getPath().startsWith(MessageCenter.PREFIX)) {
                byte[] body = MessageCenter.read(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> q = query(ex.getRequestURI().getRawQuery(),
                        type.contains("urlencoded") ? new String(body, StandardCharsets.UTF_8) : null);
                q.putIfAbsent("token", String.valueOf(ex.getRequestHeaders().getFirst("token")));
                messages.handle(ex, ex.getRequestURI().getPath(), q, body);
                return;
            }
            Map<String, String> q = query(ex);
            String headerToken = ex.getRequestHeaders().getFirst("token");
            if (headerToken != null && !q.containsKey("token")) q.put("token", headerToken);
            reply = route(ex.getRequestURI().getPath(), q);
            if (reply == null) {
                status = 404;
                reply = envelope(404, "no such path", null);
            }
        } catch (Exception e) {
            status = 500;
            reply = envelope(500, String.valueOf(e), null);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    Object route(String path, Map<String, String> q) {
        switch (path) {
            case CORE + "/system/authManage/loginTo": {
                Account a = accounts.get(String.valueOf(q.get("accUsername")));
                if (a == null || !a.passwordSha.equalsIgnoreCase(String.valueOf(q.get("accPassword")))) {
                    return envelope(1001, "用户名或密码错误", null);
                }
                return newToken(a, q.get("deviceId"));
            }
            case "/dzcs-app-auth/auth/verify": {
                Account a = q.get("token") == null ? null : hostTokens.get(q.get("token"));
                return a == null ? envelope(401, "token invalid", null) : newToken(a, null);
            }
            case "/ecis/data/third/login/loginTo": {
                Account a = accounts.get(String.valueOf(q.get("accUsername")));
                return a == null ? envelope(1001, "账号不存在", null) : newToken(a, q.get("deviceId"));
            }
            case CORE + "/system/authManage/getAccountStatus": {
                Account a = accountOfToken(q.get("token"));
                if (a == null) return envelope(401, "token invalid", null);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userId", a.userId);
                data.put("orgMemberId", a.orgMemberId);
                data.put("corpId", 1);
                data.put("username", a.username);
                data.put("showname", a.showname);
                return envelope(0, "success", data);
            }
            case CORE + "/system/authManage/getBusinessInfo": {
                Account a = accountOfToken(q.get("token"));
                if (a == null) return envelope(401, "token invalid", null);
                return envelope(0, "success", businessInfo(a));
            }
            case CORE + "/system/authManage/heartbeat":
            case CORE + "/system/authManage/tokenVerify": {
                Account a = accountOfToken(q.get("token"));
                return a == null ? envelope(401, "token invalid", null) : envelope(0, "success", null);
            }
            case "/velvirio-app-manager/data/config/getConfigBySipTel":
            case "/velvirio-app-manager/data/config/getConfigByMac": {
                Account a = accountOfToken(q.get("token"));
                if (a == null) return envelope(401, "token invalid", null);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("centerId", String.valueOf(centerId));
                data.put("devName", a.showname);
                data.put("sipTel", a.sipTel);
                return envelope(0, "success", data);
            }
            case "/velvirio-video/data/video/video/layer/list":
                if (accountOfToken(q.get("token")) == null) return envelope(401, "token invalid", null);
                return videoLayer(Long.parseLong(q.getOrDefault("id", "0")));
            default:
                return directory(path, q);
        }
    }

    public static final long DEMO_GROUP_ID = 1L;
    public static final String DEMO_GROUP_NO = "9001";

    /** The directory (contacts and dispatch groups), made from the accounts. */
    private Object directory(String path, Map<String, String> q) {
        int cut = path.indexOf("/data/");
        if (cut < 0) return null;
        String p = path.substring(cut);
        if (!p.startsWith("/data/contacts/") && !p.startsWith("/data/dispatch/")) return null;
        Account me = accountOfToken(q.get("token"));
        if (me == null) return envelope(401, "token invalid", null);
        java.util.List<Object> list = new java.util.ArrayList<>();
        switch (p) {
            case "/data/contacts/orgCorpManage/listOrgCorpByParent": {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", 1);
                c.put("parentId", 0);
                c.put("corpName", "演示单位");
                list.add(c);
                return envelope(0, "success", list);
            }
            case "/data/contacts/orgDeptManage/queryOrgDept":
            case "/data/contacts/orgMemberManage/queryOrgMember": {
                // the paged forms: one page holding the whole (small) directory
                Object all = directory(p.replace("queryOrg", "listOrg"), q);
                Object rows = ((Map<?, ?>) all).get("data");
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("pageNum", 1);
                page.put("pages", 1);
                page.put("total", rows instanceof java.util.List ? ((java.util.List<?>) rows).size() : 0);
                page.put("list", rows);
                return envelope(0, "success", page);
            }
            case "/data/contacts/orgDeptManage/listOrgDept": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", 1);
                d.put("parentId", 0);
                d.put("deptName", "演示部门");
                d.put("orgCode", "001");
                d.put("sortIndex", 1);
                d.put("isActive", 1);
                list.add(d);
                return envelope(0, "success", list);
            }
            case "/data/contacts/orgMemberManage/getOrgMemberDetail": {
                for (Account a : accounts.values()) {
                    if (String.valueOf(a.orgMemberId).equals(q.get("id"))) return envelope(0, "success", member(a));
                }
                return envelope(1002, "人员不存在", null);
            }
            case "/data/contacts/orgMemberManage/listOrgMember": {
                for (Account a : accounts.values()) list.add(member(a));
                return envelope(0, "success", list);
            }
            case "/data/dispatch/dispGroupManage/listAccountDispGroup": {
                list.add(groupRow(DEMO_GROUP_ID));
                for (SavedGroup g : savedGroups.values()) {
                    if (g.accId == me.userId || g.memIds.contains(me.orgMemberId)) list.add(groupRow(g.id));
                }
                return envelope(0, "success", list);
            }
            case "/data/dispatch/dispGroupManage/getDispGroupDetail": {
                Map<String, Object> g = groupRow(Long.parseLong(q.getOrDefault("id", "0")));
                return g == null ? envelope(1003, "调度组不存在", null) : envelope(0, "success", g);
            }
            case "/data/dispatch/dispMemberManage/listDispMember": {
                long groupId = Long.parseLong(q.getOrDefault("groupId", "0"));
                java.util.List<Account> members = dispatchAccounts(groupId);
                for (int i = 0; members != null && i < members.size(); i++) {
                    Account a = members.get(i);
                    Map<String, Object> m = new LinkedHashMap<>();
                    // a member row's id: unique over groups
                    m.put("id", groupId == DEMO_GROUP_ID ? a.userId : groupId * 1000 + a.userId);
                    m.put("centerId", centerId);
                    m.put("groupId", groupId);
                    m.put("orgMemId", a.orgMemberId);
                    m.put("memLevel", 1);
                    m.put("sortIndex", a.userId);
                    m.put("isActive", 1);
                    m.put("groupName", groupRow(groupId).get("groupName"));
                    m.put("memName", a.showname);
                    m.put("memTel", a.sipTel);
                    m.put("memMobile", a.mobile);
                    m.put("memType", 0);
                    list.add(m);
                }
                return envelope(0, "success", list);
            }
            case "/data/dispatch/dispCenterManage/listDispCenter": {
                if (q.get("centerTel") == null || String.valueOf(centerId).equals(q.get("centerTel"))) {
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("id", centerId);
                    c.put("parentId", 0);
                    c.put("centerTel", String.valueOf(centerId));
                    c.put("centerLevel", 1);
                    c.put("callinMode", 1);
                    c.put("isActive", 1);
                    list.add(c);
                }
                return envelope(0, "success", list);
            }
            case "/data/dispatch/dispGroupManage/saveDispGroup": {
                if (!String.valueOf(centerId).equals(q.get("centerId"))) return envelope(1004, "调度中心不存在", null);
                String name = q.get("groupName");
                if (name == null || name.trim().isEmpty()) return envelope(1005, "组名不能为空", null);
                long id = groupIds.incrementAndGet();
                String no = q.get("groupNo") == null || q.get("groupNo").isEmpty() ? String.valueOf(9100 + id) : q.get("groupNo");
                savedGroups.put(id, new SavedGroup(id, no, name, Long.parseLong(q.getOrDefault("accId", "0")),
                        Integer.parseInt(q.getOrDefault("groupLevel", "1"))));
                return envelope(0, "success", id);
            }
            case "/data/dispatch/dispMemberManage/saveMultiDispMember": {
                SavedGroup g = savedGroups.get(Long.parseLong(q.getOrDefault("groupId", "0")));
                if (g == null) return envelope(1003, "调度组不存在", null);
                java.util.List<Integer> ids = new java.util.ArrayList<>();
                for (String id : q.getOrDefault("memIds", "").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    Account a = accountOfMember(Integer.parseInt(id.trim()));
                    if (a == null) return envelope(1002, "人员不存在", null);
                    ids.add(a.orgMemberId);
                }
                g.memIds.addAll(ids);
                return envelope(0, "success", null);
            }
            case "/data/contacts/orgMemberManage/findAccountByOrgMemberId": {
                for (Account a : accounts.values()) {
                    if (String.valueOf(a.orgMemberId).equals(q.get("orgMemberId"))) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("accId", a.userId);
                        m.put("memId", a.orgMemberId);
                        m.put("accUsername", a.username);
                        return envelope(0, "success", m);
                    }
                }
                return envelope(0, "success", null);
            }
            case "/data/dispatch/dispOperManage/listDispOper":
                return envelope(0, "success", list);
            default:
                return null;
        }
    }

    private Account accountOfMember(int orgMemberId) {
        for (Account a : accounts.values()) if (a.orgMemberId == orgMemberId) return a;
        return null;
    }

    /** The directory row of a dispatch group, or null. */
    private Map<String, Object> groupRow(long id) {
        SavedGroup saved = savedGroups.get(id);
        if (id != DEMO_GROUP_ID && saved == null) return null;
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", id);
        // a standing group: no account made it (a temporary group carries its maker's account)
        g.put("accId", saved == null ? 0 : saved.accId);
        g.put("centerId", centerId);
        g.put("groupNo", saved == null ? DEMO_GROUP_NO : saved.no);
        g.put("groupName", saved == null ? "演示对讲组" : saved.name);
        g.put("groupType", 1);
        g.put("groupLevel", saved == null ? 1 : saved.level);
        g.put("maxMemNum", 50);
        g.put("sortIndex", id);
        g.put("isActive", 1);
        return g;
    }

    /** The accounts of a dispatch group's members (every account for the standing group), or null for no such group. */
    public java.util.List<Account> dispatchAccounts(long groupId) {
        java.util.List<Account> list = new java.util.ArrayList<>();
        SavedGroup saved = savedGroups.get(groupId);
        if (groupId != DEMO_GROUP_ID && saved == null) return null;
        for (Account a : new java.util.TreeMap<>(accounts).values()) {
            if (saved == null || saved.memIds.contains(a.orgMemberId)) list.add(a);
        }
        return list;
    }

    /** A dispatch group's name, or null. */
    public String dispatchGroupName(long groupId) {
        Map<String, Object> g = groupRow(groupId);
        return g == null ? null : (String) g.get("groupName");
    }

    /** The directory row of an account's member. */
    private static Map<String, Object> member(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.orgMemberId);
        m.put("deptId", 1);
        m.put("memCode", a.username);
        m.put("memName", a.showname);
        m.put("firstLetter", a.username.substring(0, 1).toUpperCase());
        m.put("memTel", a.sipTel);
        m.put("memMobile", a.mobile);
        m.put("memType", 0);
        m.put("orgCode", "001");
        m.put("sortIndex", a.userId);
        m.put("isActive", 1);
        m.put("deptName", "演示部门");
        m.put("memLevel", 1);
        m.put("corpId", 1);
        return m;
    }

    private JsonObject service(Map<String, Object> config) {
        JsonObject o = new JsonObject();
        o.addProperty("actived", true);
        o.addProperty("online", true);
        o.add("data", gson.toJsonTree(config));
        return o;
    }

    private JsonObject businessInfo(Account a) {
        String ip = LOOPBACK;
        Map<String, Object> sip = new LinkedHashMap<>();
        sip.put("sipTel", a.sipTel);
        sip.put("sipPwd", a.sipPwd);
        sip.put("useSbc", 0);
        sip.put("sipIp", ip);
        sip.put("sipPort", String.valueOf(ports.sip));
        sip.put("natIp", ip);
        sip.put("sbcIp", ip);
        sip.put("sbcPort", String.valueOf(ports.sip));
        sip.put("tlsPort", String.valueOf(ports.sip));
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("apolloIp", ip);
        basic.put("apolloPort", String.valueOf(ports.mqtt));
        basic.put("outApolloIp", ip);
        basic.put("outApolloPort", String.valueOf(ports.mqtt));
        basic.put("msgQueueIp", ip);
        basic.put("msgQueuePort", String.valueOf(ports.mqtt));
        basic.put("pbcIp", ip);
        basic.put("pbcPort", String.valueOf(ports.pbc));
        basic.put("pbcNatIp", ip);
        basic.put("pbcNatPort", String.valueOf(ports.pbc));
        basic.put("natConnectEnable", "0");
        Map<String, Object> appMsg = new LinkedHashMap<>();
        appMsg.put("appMsgIp", ip);
        appMsg.put("appMsgPort", String.valueOf(ports.appMsg));
        appMsg.put("outAppMsgIp", ip);
        appMsg.put("outAppMsgPort", String.valueOf(ports.appMsg));
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("scVideoIp", ip);
        video.put("scVideoPort", String.valueOf(ports.video));
        video.put("outScVideoIp", ip);
        video.put("outScVideoPort", String.valueOf(ports.video));
        Map<String, Object> wb = new LinkedHashMap<>();
        wb.put("whiteboardIp", ip);
        wb.put("whiteboardPort", String.valueOf(ports.whiteboard));
        wb.put("outWhiteboardIp", ip);
        wb.put("outWhiteboardPort", String.valueOf(ports.whiteboard));
        JsonObject o = new JsonObject();
        o.add("sip", service(sip));
        o.add("basic", gson.toJsonTree(basic));
        o.add("appMsg", service(appMsg));
        o.add("video", service(video));
        o.add("whiteboard", service(wb));
        return o;
    }

    /** Runs the stand-in with two demo accounts (demo1/demo2, password 123456, SIP 8001/8002) and two cameras. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
        PlatformServer s = new PlatformServer(new Ports());
        s.addAccount("demo1", "123456", "演示一", "8001", "8001pwd");
        s.addAccount("demo2", "123456", "演示二", "8002", "8002pwd");
        s.addVideoNode(1, 0, "城区", null, null);
        s.addVideoNode(11, 1, "路口一", "34020000001320000001", "7001");
        s.addVideoNode(12, 1, "路口二", "34020000001320000002", "7002");
        System.out.println("platform stand-in on http://" + LOOPBACK + ":" + s.start(port));
    }
}
