/*
 * Stand-in for the SIP client's IM service ("velvirio-app-msg": conversations, text and file
 * messages between accounts, file store), served by PlatformServer under /velvirio-app-msg/, with
 * real in-memory state. A message sent into a conversation is kept, answered with its id and time,
 * and pushed to every member over the push hook (the MQTT broker in a run): to the other members
 * on /SCAppMsg/msg/member/<accId>/txtMsg|fileMsg and to the sender on /SCAppMsg/msg/self/...;
 * the client also pulls what it missed with getMsgForSelfAfterTime. Paths (token as query or header):
 *   GET  message/createSingleConversation objectId, message/getConversationInfo conversationId,
 *        message/getConversationAccounts conversationId, message/getMsgForSelfAfterTime startTime,
 *        message/getMsgsEachOther|queryConversationMessage, message/changeConversation,
 *        message/queryNoticeByToken time (the asker's chats' notices made after it), message/querytNotice
 *        conversationId, time, message/readNotice noticeId (the asker's id joins its readIds),
 *        message/delNotice noticeId (its maker or the chat's), message/queryNoticeComment noticeId (a ListBean)
 *   POST message/txtMsg conversationId (or receivers), content [form]
 *   POST message/saveNotice conversationId (a group chat), noticeTitle, noticeContent [form];
 *        message/updateNotice noticeId (its maker), noticeTitle, noticeContent [form];
 *        message/saveNoticeComment noticeId, content [form]. A notice made, changed or deleted is
 *        pushed to each member on /velvirio-app-msg/notice/<accId>/create|update|delete.
 *   POST message/uploadFileSendMsg msg_id, receivers (conversation id), type (0 image, 1 video,
 *        2 voice, 4 file), multipart part "file"
 *   GET  file/download id, thumb
 *   GET  message/createGroupConversation groupId (the dispatch group's chat, its members the group's),
 *        message/createMultiConversation objectIds (a group chat of the asker and those accounts, the asker
 *        its maker), message/quitConversation conversationId (a member leaves a group chat that is not a
 *        dispatch group's), message/delConversation conversationId (its maker disbands it, messages and all),
 *        message/delConversationMessage conversationId, messageIds (none: all) — cleared for the asker only,
 *        message/updateConversationName id, name (its maker renames a group chat)
 *   POST business/video/pushVideo baseUrl (the camera's device id), devType (its number), rtspUrl (the
 *        accounts, comma-separated): each account is sent the camera as a message of type 6 on
 *        /SCAppMsg/msg/member/<accId>/sipHD/camera. The client sends token=1 in the query and its login
 *        token in the "token" header, which is what counts here.
 */
package cn.velvirio.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class MessageCenter {
    public static final String PREFIX = "/velvirio-app-msg/";

    /** Where pushes go (topic, payload); none by default. */
    public interface Push {
        void publish(String topic, String payload);
    }

    public volatile Push push;

    private static final class Conv {
        final long id;
        final List<PlatformServer.Account> members;
        /** a group chat: its maker (also its first member), name and dispatch group (0: none) */
        boolean group;
        long creator;
        String name;
        long dispGroupId;

        Conv(long id, List<PlatformServer.Account> members) {
            this.id = id;
            this.members = members;
        }
    }

    private static final class Msg {
        long id;
        long sender;
        String senderName;
        long conversationId;
        int type;
        String content;
        String fileName;
        String fileSize;
        String sendTime;
        transient long time;
    }

    /** A group chat's notice, in the fields the client's Notice reads. */
    private static final class Notice {
        long id;
        long conversationId;
        long creatorId;
        String creatorName;
        long createTime;
        String title;
        String content;
        int readTimes;
        String readIds = "";
    }

    /** A comment on a notice; its time in milliseconds since the epoch, as the client reads it. */
    private static final class Comment {
        long id;
        long memId;
        String memName;
        String content;
        long createTime;
        transient long noticeId;
    }

    private final PlatformServer platform;
    private final Gson gson = new Gson();
    private final AtomicLong ids = new AtomicLong(100);
    private final Map<Long, Conv> conversations = new ConcurrentHashMap<>();
    private final List<Msg> messages = new CopyOnWriteArrayList<>();
    private final List<Notice> notices = new CopyOnWriteArrayList<>();
    private final List<Comment> comments = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Per account, the messages it cleared from its record. */
    private final Map<Long, java.util.Set<Long>> cleared = new ConcurrentHashMap<>();

    MessageCenter(PlatformServer platform) {
        this.platform = platform;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(t));
    }

    private Map<String, Object> bean(String key, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", data == null && key != null ? 1 : 0);
        m.put("message", data == null && key != null ? "not found" : "success");
        m.put("systemTime", time(System.currentTimeMillis()));
        if (key != null) m.put(key, data);
        return m;
    }

    /** The single conversation of two accounts, made on first use. */
    public synchronized long single(PlatformServer.Account a, PlatformServer.Account b) {
        for (Conv c : conversations.values()) {
            if (c.members.size() == 2 && c.members.contains(a) && c.members.contains(b)) return c.id;
        }
        Conv c = new Conv(ids.incrementAndGet(), new CopyOnWriteArrayList<>(Arrays.asList(a, b)));
        conversations.put(c.id, c);
        return c.id;
    }

    private Map<String, Object> conversation(Conv c, PlatformServer.Account me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("group_chat", c.group || c.members.size() > 2 ? 1 : 0);
        if (c.dispGroupId > 0) m.put("disp_group_id", c.dispGroupId);
        String name = "";
        for (PlatformServer.Account a : c.members) if (a != me) name = name.isEmpty() ? a.showname : name + "," + a.showname;
        if (c.name != null) name = c.name;
        m.put("name", name);
        m.put("object_name", name);
        m.put("creater_id", c.members.get(0).userId);
        // the conversation's last message, as the client keeps it with the conversation
        for (Msg last : messages) {
            if (last.conversationId == c.id) {
                m.put("last_msg_id", String.valueOf(last.id));
                m.put("send_time", last.sendTime);
            }
        }
        return m;
    }

    /** Keeps a message of the sender in the conversation and pushes it to every member. */
    public synchronized Msg send(PlatformServer.Account sender, long convId, int type, String content, String fileName, long size) {
        Conv c = conversations.get(convId);
        if (c == null || !c.members.contains(sender)) return null;
        Msg m = new Msg();
        m.id = ids.incrementAndGet();
        m.sender = sender.userId;
        m.senderName = sender.showname;
        m.conversationId = convId;
        m.type = type;
        m.content = content;
        m.fileName = fileName;
        m.fileSize = fileName == null ? null : size + "B";
        // a later message never gets an earlier time than the one before it
        long now = System.currentTimeMillis();
        m.time = messages.isEmpty() ? now : Math.max(now, messages.get(messages.size() - 1).time);
        m.sendTime = time(m.time);
        messages.add(m);
        Push p = push;
        if (p != null) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("type", fileName == null ? "txtMsg" : "fileMsg");
            payload.put("data", gson.toJson(m));
            String json = gson.toJson(payload);
            for (PlatformServer.Account a : c.members) {
                String who = a == sender ? "self" : "member";
                p.publish("/SCAppMsg/msg/" + who + "/" + a.userId + "/" + payload.get("type"), json);
            }
        }
        return m;
    }

    /** Keeps a file and sends it as a file message (type: the client's message type id). */
    public Msg sendFile(PlatformServer.Account sender, long convId, int type, String name, byte[] bytes) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, bytes);
        return send(sender, convId, type, id, name, bytes.length);
    }

    private Map<String, Object> sent(Msg m) {
        if (m == null) return bean("data", null);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("messageId", m.id);
        d.put("sendTime", m.sendTime);
        d.put("conversations", new long[]{m.conversationId});
        return bean("data", d);
    }

    private List<Msg> page(List<Msg> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int from = (Integer.parseInt(q.getOrDefault("pageNumber", "1")) - 1) * size;
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + size, all.size()));
    }

    void handle(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        PlatformServer.Account me = platform.accountOfToken(q.get("token"));
        if (me == null) me = platform.accountOfToken(ex.getRequestHeaders().getFirst("token"));
        String p = path.substring(PREFIX.length());
        Object reply;
        if (me == null) {
            reply = bean(null, null);
            ((Map<String, Object>) reply).put("code", 401);
        } else if (p.equals("file/download")) {
            byte[] bytes = files.get(String.valueOf(q.get("id")));
            ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (bytes != null) os.write(bytes);
            }
            return;
        } else {
            reply = route(me, p, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Conv conv(PlatformServer.Account me, Map<String, String> q) {
        String id = q.containsKey("conversationId") ? q.get("conversationId") : q.get("id");
        Conv c = id == null ? null : conversations.get(Long.valueOf(id));
        return c != null && c.members.contains(me) ? c : null;
    }

    private Object route(PlatformServer.Account me, String p, Map<String, String> q, byte[] body, String type) {
        switch (p) {
            case "message/createSingleConversation": {
                PlatformServer.Account other = platform.accountOfUserId(Long.parseLong(q.get("objectId")));
                if (other == null) return bean("data", null);
                return bean("data", conversation(conversations.get(single(me, other)), me));
            }
            case "message/getConversationInfo": {
                Conv c = conv(me, q);
                return bean("data", c == null ? null : conversation(c, me));
            }
            case "message/getConversationAccounts": {
                Conv c = conv(me, q);
                List<Object> list = new ArrayList<>();
                if (c != null) {
                    for (PlatformServer.Account a : c.members) {
                        Map<String, Object> m = new LinkedHashMap<>();
                        m.put("accId", a.userId);
                        m.put("memId", a.orgMemberId);
                        m.put("name", a.showname);
                        m.put("tel", a.sipTel);
                        list.add(m);
                    }
                }
                return bean("list", list);
            }
            case "message/txtMsg": {
                Conv c = conv(me, q);
                if (c == null && q.get("receivers") != null) {
                    PlatformServer.Account other = platform.accountOfUserId(Long.parseLong(q.get("receivers").split(",")[0]));
                    if (other != null) c = conversations.get(single(me, other));
                }
                if (c == null) return bean("data", null);
                int t = q.containsKey("messageType") ? Integer.parseInt(q.get("messageType")) : 0;
                return sent(send(me, c.id, t, q.get("content"), null, 0));
            }
            case "message/uploadFileSendMsg": {
                Conv c = q.get("receivers") == null ? null : conversations.get(Long.valueOf(q.get("receivers")));
                String[] part = filePart(body, type);
                if (c == null || !c.members.contains(me) || part == null) return bean("data", null);
                // the upload's type codes: image 0, video 1, voice 2, file 4; the message's: 1, 3, 2, 5
                int t = new int[]{1, 3, 2, 5, 5}[Math.min(Integer.parseInt(q.getOrDefault("type", "4")), 4)];
                byte[] bytes = part[1].getBytes(StandardCharsets.ISO_8859_1);
                return sent(sendFile(me, c.id, t, part[0], bytes));
            }
            case "message/getMsgForSelfAfterTime":
            case "message/getMsgsEachOther":
            case "message/queryConversationMessage": {
                long after = Long.parseLong(q.getOrDefault("startTime", "0"));
                Conv only = p.endsWith("ForSelfAfterTime") ? null : conversations.get(Long.valueOf(
                        q.getOrDefault("conversationId", q.getOrDefault("objectId", "0"))));
                List<Msg> all = new ArrayList<>();
                for (Msg m : messages) {
                    Conv c = conversations.get(m.conversationId);
                    if (c.members.contains(me) && (only == null || only == c) && m.time > after
                            && !cleared.getOrDefault((long) me.userId, java.util.Collections.emptySet()).contains(m.id)) all.add(m);
                }
                Map<String, Object> page = bean("list", page(all, q));
                page.put("total", all.size());
                return page;
            }
            case "message/changeConversation":
                return bean(null, null);
            case "message/createGroupConversation":
                return bean("data", groupConversation(me, Long.parseLong(q.getOrDefault("groupId", "0"))));
            case "message/createMultiConversation": {
                List<PlatformServer.Account> members = new CopyOnWriteArrayList<>(Arrays.asList(me));
                for (String id : q.getOrDefault("objectIds", "").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    PlatformServer.Account a = platform.accountOfUserId(Long.parseLong(id.trim()));
                    if (a == null) return failed("账号不存在");
                    if (!members.contains(a)) members.add(a);
                }
                if (members.size() < 2) return failed("会话成员不足");
                Conv c = new Conv(ids.incrementAndGet(), members);
                c.group = true;
                c.creator = me.userId;
                conversations.put(c.id, c);
                return bean("data", conversation(c, me));
            }
            case "message/quitConversation": {
                Conv c = conv(me, q);
                if (c == null || !c.group || c.dispGroupId > 0) return failed("不能退出该会话");
                c.members.remove(me);
                return bean(null, null);
            }
            case "message/delConversation": {
                Conv c = conv(me, q);
                if (c == null || !c.group || c.creator != me.userId || c.dispGroupId > 0) return failed("只有群主可以解散群聊");
                conversations.remove(c.id);
                messages.removeIf(m -> m.conversationId == c.id);
                notices.removeIf(n -> n.conversationId == c.id);
                return bean(null, null);
            }
            case "message/updateConversationName": {
                Conv c = conv(me, q);
                String name = q.get("name");
                if (c == null || !c.group || c.creator != me.userId) return failed("只有群主可以修改群名称");
                if (name == null || name.trim().isEmpty()) return failed("群名称不能为空");
                c.name = name;
                return bean(null, null);
            }
            case "message/delConversationMessage": {
                Conv c = conv(me, q);
                if (c == null) return failed("会话不存在");
                String only = q.get("messageIds");
                java.util.Set<Long> mine = cleared.computeIfAbsent((long) me.userId, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
                for (Msg m : messages) {
                    if (m.conversationId == c.id && (only == null || Arrays.asList(only.split(",")).contains(String.valueOf(m.id)))) mine.add(m.id);
                }
                return bean(null, null);
            }
            case "business/video/pushVideo":
                return pushVideo(me, q.get("baseUrl"), q.getOrDefault("rtspUrl", ""));
            case "message/queryNoticeByToken":
            case "message/querytNotice": {
                Conv only = p.endsWith("querytNotice") ? conv(me, q) : null;
                if (p.endsWith("querytNotice") && only == null) return failed("会话不存在");
                long after = Long.parseLong(q.getOrDefault("time", "0"));
                List<Notice> list = new ArrayList<>();
                for (Notice n : notices) {
                    Conv c = conversations.get(n.conversationId);
                    if (c != null && c.members.contains(me) && (only == null || only == c) && n.createTime > after) list.add(n);
                }
                return bean("data", list);
            }
            case "message/saveNotice": {
                Conv c = conv(me, q);
                if (c == null || !c.group) return failed("只有群聊可以发布公告");
                if (blank(q.get("noticeTitle")) || blank(q.get("noticeContent"))) return failed("公告标题和内容不能为空");
                Notice n = new Notice();
                n.id = ids.incrementAndGet();
                n.conversationId = c.id;
                n.creatorId = me.userId;
                n.creatorName = me.showname;
                n.createTime = System.currentTimeMillis();
                n.title = q.get("noticeTitle");
                n.content = q.get("noticeContent");
                notices.add(n);
                return noticeChanged(n, "create");
            }
            case "message/updateNotice": {
                Notice n = notice(me, q);
                if (n == null || n.creatorId != me.userId) return failed("只有发布者可以修改公告");
                if (blank(q.get("noticeTitle")) || blank(q.get("noticeContent"))) return failed("公告标题和内容不能为空");
                n.title = q.get("noticeTitle");
                n.content = q.get("noticeContent");
                return noticeChanged(n, "update");
            }
            case "message/delNotice": {
                Notice n = notice(me, q);
                if (n == null || n.creatorId != me.userId && conversations.get(n.conversationId).creator != me.userId) {
                    return failed("只有发布者或群主可以删除公告");
                }
                notices.remove(n);
                comments.removeIf(m -> m.noticeId == n.id);
                return noticeChanged(n, "delete");
            }
            case "message/readNotice": {
                Notice n = notice(me, q);
                if (n == null) return failed("公告不存在");
                synchronized (n) {
                    if (!Arrays.asList(n.readIds.split(",")).contains(String.valueOf(me.userId))) {
                        n.readIds = n.readIds.isEmpty() ? String.valueOf(me.userId) : n.readIds + "," + me.userId;
                        n.readTimes++;
                    }
                }
                return bean(null, null);
            }
            case "message/queryNoticeComment": {
                Notice n = notice(me, q);
                if (n == null) return failed("公告不存在");
                List<Comment> list = new ArrayList<>();
                for (Comment m : comments) if (m.noticeId == n.id) list.add(m);
                return bean("list", list);
            }
            case "message/saveNoticeComment": {
                Notice n = notice(me, q);
                if (n == null) return failed("公告不存在");
                if (blank(q.get("content"))) return failed("评论不能为空");
                Comment m = new Comment();
                m.id = ids.incrementAndGet();
                m.noticeId = n.id;
                m.memId = me.orgMemberId;
                m.memName = me.showname;
                m.content = q.get("content");
                m.createTime = System.currentTimeMillis();
                comments.add(m);
                return bean(null, null);
            }
            default:
                return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The notice named by noticeId, if the asker is in its chat. */
    private Notice notice(PlatformServer.Account me, Map<String, String> q) {
        for (Notice n : notices) {
            Conv c = conversations.get(n.conversationId);
            if (String.valueOf(n.id).equals(q.get("noticeId")) && c != null && c.members.contains(me)) return n;
        }
        return null;
    }

    /** Pushes the notice's change (create, update, delete) to each member of its chat. */
    private Map<String, Object> noticeChanged(Notice n, String change) {
        Conv c = conversations.get(n.conversationId);
        Push p = push;
        if (p != null && c != null) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("type", change);
            payload.put("data", gson.toJson(n));
            for (PlatformServer.Account a : c.members) p.publish("/velvirio-app-msg/notice/" + a.userId + "/" + change, gson.toJson(payload));
        }
        return bean(null, null);
    }

    private Map<String, Object> failed(String message) {
        Map<String, Object> m = bean(null, null);
        m.put("code", 1);
        m.put("message", message);
        return m;
    }

    /** The chat of a dispatch group the asker is in, made on first use with the group's members. */
    private synchronized Map<String, Object> groupConversation(PlatformServer.Account me, long groupId) {
        List<PlatformServer.Account> members = platform.dispatchAccounts(groupId);
        if (members == null || !members.contains(me)) return null;
        for (Conv c : conversations.values()) {
            if (c.dispGroupId == groupId) return conversation(c, me);
        }
        Conv c = new Conv(ids.incrementAndGet(), new CopyOnWriteArrayList<>(members));
        c.members.remove(me);
        c.members.add(0, me);
        c.group = true;
        c.creator = me.userId;
        c.dispGroupId = groupId;
        c.name = platform.dispatchGroupName(groupId);
        conversations.put(c.id, c);
        return conversation(c, me);
    }

    /** Sends a camera of the video tree to each account named; fails on an unknown camera or account. */
    private Map<String, Object> pushVideo(PlatformServer.Account me, String devId, String accIds) {
        Map<String, Object> camera = platform.camera(devId);
        if (camera == null) return failed("摄像头不存在");
        List<PlatformServer.Account> to = new ArrayList<>();
        for (String id : accIds.split(",")) {
            PlatformServer.Account a = id.trim().isEmpty() ? null : platform.accountOfUserId(Long.parseLong(id.trim()));
            if (a == null) return failed("账号不存在");
            to.add(a);
        }
        if (to.isEmpty()) return failed("没有推送对象");
        Map<String, Object> m = new LinkedHashMap<>(camera);
        m.put("id", ids.incrementAndGet());
        m.put("type", 6);
        m.put("sender", me.userId);
        m.put("senderName", me.showname);
        m.put("sendTime", time(System.currentTimeMillis()));
        Push p = push;
        for (PlatformServer.Account a : to) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("type", "camera");
            payload.put("data", gson.toJson(m));
            if (p != null) p.publish("/SCAppMsg/msg/member/" + a.userId + "/sipHD/camera", gson.toJson(payload));
        }
        return bean(null, null);
    }

    /** Name and bytes (as ISO-8859-1 text) of the multipart part named "file", or null. */
    private static String[] filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String h = part.substring(0, head);
            int f = h.indexOf("filename=\"");
            String name = f < 0 ? "file" : h.substring(f + 10, h.indexOf('"', f + 10));
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return new String[]{new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data};
        }
        return null;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
