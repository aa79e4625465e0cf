/*
 * Stand-in for the PoC (push-to-talk) agent the SIP client logs in to over UDP on loopback, as
 * far as the PoC screens ask: login with the SIP number and MD5 of its password, keep-alive,
 * talk-group status (one or all groups; the group a terminal is in is status 2 to it, others 1),
 * switching into a group, asking for and releasing the floor (one speaker per group), joining a
 * temporary group with the members asked for (made on first join; the asker is switched into it),
 * leaving the group, logout. Talk audio is not relayed.
 *
 * As the platform, it asks a terminal for its cloud eye (openCloudEye, closeCloudEye,
 * changeCloudEyeResolution, as a dispatcher would): the request names the agent's video port, the
 * terminal's answers are kept, and the video packets it streams there are counted per terminal (a
 * terminal is known on that port by its pre-info: 0xf5 0x00, the length of its number, the number).
 *
 * A terminal logs in with its platform login name ("account") and the MD5 of its SIP password;
 * groups and the floor are kept by SIP number.
 *
 * Wire format (one JSON object per datagram, UTF-8): the client sends
 * {op:"request", type, seq, poc_tel, token, ...}; the agent acknowledges with {op:"reqack", seq}
 * and answers with {op:"response", type, seq:<agent seq>, result:"suc"|"fail", ...}, which the
 * client acknowledges with {op:"rspack"}. Changes other members should see go out as
 * {op:"notify", type:"on_ptt_status"|"on_poc_status"|"on_member_status", ...}.
 */
package cn.velvirio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PocAgent {
    /** A talk group: its number, members (SIP numbers) and who holds the floor. */
    static final class Group {
        final String no;
        final Set<String> members = new LinkedHashSet<>();
        volatile String speaker = "";

        Group(String no) {
            this.no = no;
        }
    }

    /** A logged-in terminal. */
    static final class Session {
        final String tel;
        final SocketAddress address;
        final String token = UUID.randomUUID().toString();
        volatile String group;

        Session(String tel, SocketAddress address) {
            this.tel = tel;
            this.address = address;
        }
    }

    /** login name -> MD5 of the password, and login name -> SIP (PoC) number */
    private final Map<String, String> passwordMd5 = new ConcurrentHashMap<>();
    private final Map<String, String> telOf = new ConcurrentHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1);
    private DatagramSocket socket;
    private Thread thread;
    private DatagramSocket video;
    /** "<number> <type>" -> the terminal's result for the platform's request; number -> video packets received */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> videoPackets = new ConcurrentHashMap<>();

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account: the platform login name, its SIP (PoC) number, and its SIP password. */
    public void addAccount(String account, String tel, String password) {
        passwordMd5.put(account, md5(password));
        telOf.put(account, tel);
    }

    public synchronized void addGroup(String groupNo, String... members) {
        Group g = groups.computeIfAbsent(groupNo, Group::new);
        for (String m : members) g.members.add(m);
    }

    public int start(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(PlatformServer.LOOPBACK), port));
        thread = new Thread(this::loop, "poc-agent");
        thread.setDaemon(true);
        thread.start();
        video = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(PlatformServer.LOOPBACK), 0));
        Thread v = new Thread(this::videoLoop, "poc-agent-video");
        v.setDaemon(true);
        v.start();
        return socket.getLocalPort();
    }

    public void stop() {
        if (socket != null) socket.close();
        if (video != null) video.close();
    }

    private void videoLoop() {
        byte[] buf = new byte[65536];
        Map<SocketAddress, String> senders = new ConcurrentHashMap<>();
        while (!video.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                video.receive(p);
                if (p.getLength() >= 4 && (buf[0] & 0xff) == 0xf5 && buf[1] == 0) {
                    senders.put(p.getSocketAddress(), new String(buf, 4, ((buf[2] & 0xff) << 8) | (buf[3] & 0xff), StandardCharsets.UTF_8));
                } else if (senders.containsKey(p.getSocketAddress())) {
                    videoPackets.computeIfAbsent(senders.get(p.getSocketAddress()), k -> new AtomicInteger()).incrementAndGet();
                }
            } catch (Exception e) {
                if (video.isClosed()) return;
            }
        }
    }

    /** The platform asks this terminal to stream its camera to the agent's video port. */
    public void openCloudEye(String tel) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ip", PlatformServer.LOOPBACK);
        o.put("port", video.getLocalPort());
        ask(tel, "on_open_cloudeye", o);
    }

    public void closeCloudEye(String tel) throws Exception {
        ask(tel, "on_close_cloudeye", new JSONObject());
    }

    /** CIF, 480P, 720P or 1080P. */
    public void changeCloudEyeResolution(String tel, String resolution) throws Exception {
        ask(tel, "on_change_resolution", new JSONObject().put("resolution", resolution));
    }

    private void ask(String tel, String type, JSONObject request) throws Exception {
        Session s = sessions.get(tel);
        if (s == null) throw new IllegalStateException(tel + " is not logged in");
        answers.remove(tel + " " + type);
        request.put("op", "request");
        request.put("type", type);
        request.put("seq", seq.getAndIncrement());
        request.put("poc_tel", tel);
        send(s.address, request);
    }

    /** The terminal's result ("suc", "fail") for the platform's last request of this type, or null while unanswered. */
    public String answer(String tel, String type) {
        return answers.get(tel + " " + type);
    }

    public int videoPackets(String tel) {
        AtomicInteger n = videoPackets.get(tel);
        return n == null ? 0 : n.get();
    }

    private void loop() {
        byte[] buf = new byte[10000];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                JSONObject msg = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                handle(msg, p.getSocketAddress());
            } catch (Exception e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void send(SocketAddress to, JSONObject msg) {
        byte[] b = msg.toString().getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(b, b.length, to));
        } catch (Exception ignored) {
        }
    }

    private JSONObject answer(String type, boolean suc) throws Exception {
        JSONObject o = new JSONObject();
        o.put("op", "response");
        o.put("type", type);
        o.put("seq", seq.getAndIncrement());
        o.put("result", suc ? "suc" : "fail");
        return o;
    }

    private void notifyGroup(Group g, JSONObject body, String except) throws Exception {
        for (Session s : sessions.values()) {
            if (!g.members.contains(s.tel) || s.tel.equals(except)) continue;
            JSONObject n = new JSONObject(body.toString());
            n.put("op", "notify");
            n.put("seq", seq.getAndIncrement());
            if (n.has("status")) n.put("status", statusFor(g, s));
            send(s.address, n);
        }
    }

    /** 2 (inner) for the group the terminal is in, else 1 (on line). */
    private static int statusFor(Group g, Session viewer) {
        return viewer != null && g.no.equals(viewer.group) ? 2 : 1;
    }

    /** Tells every member's terminal, this one's too, the group's state as each sees it. */
    private void notifyStatus(Group g) throws Exception {
        JSONObject st = status(g, null);
        st.put("type", "on_poc_status");
        notifyGroup(g, st, null);
    }

    private JSONObject status(Group g, Session viewer) throws Exception {
        JSONObject o = new JSONObject();
        o.put("group_no", g.no);
        o.put("status", statusFor(g, viewer));
        o.put("speaker", g.speaker);
        JSONArray onlines = new JSONArray();
        JSONArray members = new JSONArray();
        for (String m : g.members) {
            members.put(m);
            Session s = sessions.get(m);
            if (s != null && g.no.equals(s.group)) onlines.put(m);
        }
        o.put("onlines", onlines);
        o.put("members", members);
        return o;
    }

    synchronized void handle(JSONObject msg, SocketAddress from) throws Exception {
        String op = msg.optString("op");
        if ("rspack".equals(op) || "reqack".equals(op)) return;
        int reqSeq = msg.optInt("seq", -1);
        JSONObject ack = new JSONObject();
        ack.put("op", "reqack");
        ack.put("seq", reqSeq);
        send(from, ack);
        String type = msg.optString("type");
        String tel = msg.optString("poc_tel");
        Session me = null;
        for (Session s : sessions.values()) {
            if (s.token.equals(msg.optString("token"))) me = s;
        }
        // a terminal's answer to the platform's request
        if ("response".equals(op) && me != null) answers.put(me.tel + " " + type, msg.optString("result"));
        if (!"request".equals(op)) return;
        JSONObject out;
        switch (type) {
            case "login": {
                String account = msg.optString("account");
                String known = passwordMd5.get(account);
                boolean suc = known != null && known.equalsIgnoreCase(msg.optString("passwd"));
                out = answer(type, suc);
                if (suc) {
                    Session s = new Session(telOf.get(account), from);
                    sessions.put(s.tel, s);
                    out.put("token", s.token);
                    out.put("poc_tel", s.tel);
                } else {
                    out.put("reason", "account or password wrong");
                }
                break;
            }
            case "keepalive":
                out = answer(type, me != null);
                break;
            case "logout":
                out = answer(type, me != null);
                if (me != null) sessions.remove(me.tel);
                break;
            case "poc_all_status": {
                out = answer(type, me != null);
                JSONArray list = new JSONArray();
                if (me != null) {
                    for (Group g : groups.values()) if (g.members.contains(me.tel)) list.put(status(g, me));
                }
                out.put("groups", list);
                break;
            }
            case "poc_status": {
                Group g = groups.get(msg.optString("group_no"));
                out = answer(type, me != null && g != null);
                if (me != null && g != null) {
                    JSONObject st = status(g, me);
                    for (String k : new ArrayList<>(jsonKeys(st))) out.put(k, st.get(k));
                }
                break;
            }
            case "poc_switch": {
                Group g = groups.get(msg.optString("group_no"));
                boolean suc = me != null && g != null && g.members.contains(me.tel);
                out = answer(type, suc);
                if (suc) {
                    Group left = me.group == null || me.group.equals(g.no) ? null : groups.get(me.group);
                    me.group = g.no;
                    out.put("poc_tel", g.no);
                    out.put("group_no", g.no);
                    notifyStatus(g);
                    if (left != null) notifyStatus(left);
                }
                break;
            }
            case "poc_op_join_tmp_group": {
                String no = msg.optString("group_no");
                boolean suc = me != null && !no.isEmpty();
                out = answer(type, suc);
                if (suc) {
                    Group g = groups.computeIfAbsent(no, Group::new);
                    g.members.add(me.tel);
                    JSONArray asked = msg.optJSONArray("members");
                    for (int i = 0; asked != null && i < asked.length(); i++) g.members.add(asked.getString(i));
                    Group left = me.group == null || me.group.equals(g.no) ? null : groups.get(me.group);
                    me.group = g.no;
                    out.put("group_no", g.no);
                    out.put("members", asked == null ? new JSONArray() : asked);
                    // the asker is moved into the group, as a switch the agent made
                    JSONObject sw = new JSONObject();
                    sw.put("op", "notify");
                    sw.put("type", "on_poc_switch");
                    sw.put("seq", seq.getAndIncrement());
                    sw.put("result", "suc");
                    sw.put("group_no", g.no);
                    sw.put("poc_tel", g.no);
                    send(from, sw);
                    notifyStatus(g);
                    if (left != null) notifyStatus(left);
                }
                break;
            }
            case "press_ptt": {
                Group g = groups.get(msg.optString("group_no"));
                boolean suc = me != null && g != null && g.no.equals(me.group) && g.speaker.isEmpty();
                out = answer(type, suc);
                if (suc) {
                    g.speaker = me.tel;
                    JSONObject n = new JSONObject();
                    n.put("type", "on_ptt_status");
                    n.put("group_no", g.no);
                    n.put("speaker", me.tel);
                    notifyGroup(g, n, me.tel);
                } else {
                    out.put("reason", g == null ? "no such group" : "floor taken");
                }
                break;
            }
            case "release_ptt": {
                Group g = me == null || me.group == null ? null : groups.get(me.group);
                boolean suc = g != null && me.tel.equals(g.speaker);
                out = answer(type, suc);
                if (suc) {
                    g.speaker = "";
                    JSONObject n = new JSONObject();
                    n.put("type", "on_ptt_status");
                    n.put("group_no", g.no);
                    n.put("speaker", "");
                    notifyGroup(g, n, me.tel);
                }
                break;
            }
            case "poc_exit": {
                Group g = me == null || me.group == null ? null : groups.get(me.group);
                out = answer(type, g != null);
                if (g != null) {
                    if (me.tel.equals(g.speaker)) g.speaker = "";
                    me.group = null;
                    notifyStatus(g);
                }
                break;
            }
            default:
                out = answer(type, me != null);
        }
        send(from, out);
    }

    private static List<String> jsonKeys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        java.util.Iterator<String> it = o.keys();
        while (it.hasNext()) keys.add(it.next());
        return keys;
    }

    /** Runs the agent with the demo accounts 8001/8002 in talk group 9001. */
    public static void main(String[] args) throws Exception {
        PocAgent a = new PocAgent();
        a.addAccount("demo1", "8001", "8001pwd");
        a.addAccount("demo2", "8002", "8002pwd");
        a.addGroup(PlatformServer.DEMO_GROUP_NO, "8001", "8002");
        System.out.println("PoC agent stand-in on udp " + PlatformServer.LOOPBACK + ":" + a.start(args.length > 0 ? Integer.parseInt(args[0]) : 18190));
        Thread.currentThread().join();
    }
}
