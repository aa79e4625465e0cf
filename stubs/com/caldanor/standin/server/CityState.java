/*
 * Stand-in for the city app's backend: its in-memory state (accounts, sessions, issued SMS and mail
 * codes, messages, collections, feedback, uploads, bus codes, payment orders, news reactions).
 * Nothing is persisted; a restart starts empty apart from the operator content file.
 */
package com.caldanor.standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class CityState {
    /** An issued code is good for five minutes; a new one may be asked for after sixty seconds. */
    static final long CODE_TTL_MS = 5 * 60_000L;
    static final long CODE_RESEND_MS = 60_000L;

    final SecureRandom random = new SecureRandom();
    final AtomicInteger accountIds = new AtomicInteger(10000);
    final AtomicLong ids = new AtomicLong(1);
    /** Clock, replaceable by tests. */
    volatile long offsetMs;

    long now() {
        return System.currentTimeMillis() + offsetMs;
    }

    final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Codes sent by SMS or mail, keyed by phone number or address. */
    final Map<String, IssuedCode> codes = new ConcurrentHashMap<>();
    /** The stand-in "outbox": every SMS/mail text sent, newest last. */
    final List<String[]> outbox = java.util.Collections.synchronizedList(new ArrayList<>());
    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    final Map<String, QrCode> busCodes = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    final Map<Long, Feedback> feedback = new ConcurrentHashMap<>();
    final Map<String, List<Comment>> comments = new ConcurrentHashMap<>();
    final List<Map<String, Object>> shares = java.util.Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> footprints = java.util.Collections.synchronizedList(new ArrayList<>());
    final List<Map<String, Object>> codeLogs = java.util.Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> faceTokens = new ConcurrentHashMap<>();
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    static final class Account {
        int id;
        String phone;
        /** Login password exactly as the app sends it (already hashed on the device). */
        String password = "";
        String nickName = "";
        String gender = "";
        String birthday = "";
        String imgUrl = "";
        String realName = "";
        String idCard = "";
        String email = "";
        String cityAccount = "";
        String weixinId = "";
        String alipayId = "";
        String unionId = "";
        String cityCode = "511700";
        String loginByMsg = "1";
        String findPwByMsg = "1";
        boolean faceVerified;
        boolean cancelled;
        /** Wallet / pay password as the app sends it; empty = not set. */
        String walletPassword = "";
        boolean alipayBound;
        String limitState = "0";
        String limitPerPay = "0";
        boolean busOpen;
        /** The device the bus code was first taken on; empty until then. */
        String busDeviceId = "";
        int payFailures;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final Set<String> collected = new LinkedHashSet<>();
        final Set<String> favouriteNews = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
        final List<Map<String, Object>> licences = new ArrayList<>();
        final List<Map<String, Object>> addresses = new ArrayList<>();
        String pushToken = "";
        String corporateCode = "";
        String corporateName = "";
        long createTime;
    }

    static final class Session {
        String token;
        Integer accountId; // null = guest
        String deviceId = "";
        String scope = "guest";
        long created;
        /** Where the login came from, as the app's common headers tell it: os and city code. */
        String os = "";
        String cityCode = "";
    }

    static final class IssuedCode {
        String code;
        String type;
        long sentAt;
    }

    static final class Upload {
        String id;
        String name;
        byte[] data;
    }

    static final class Message {
        long id;
        String msgType;
        String title;
        String content;
        String gotoUrl;
        long createTime;
        boolean read;
        boolean recalled;
    }

    static final class QrCode {
        String qrNo;
        int accountId;
        String cardId;
        long validUntil;
        boolean used;
        String voucherNum;
        String upReserved;
        String reqReserved;
        String orderNumber;
    }

    static final class Order {
        String orderNumber;
        int accountId;
        String subject;
        String amount;
        /** 1 = waiting for payment, 2 = paid, 3 = closed. */
        String state = "1";
        String payWay = "";
        long createTime;
    }

    static final class Feedback {
        long id;
        int accountId;
        String title;
        String content;
        String imgUrl;
        String source;
        String state = "0";
        long createTime;
        final List<Map<String, Object>> appends = new ArrayList<>();
    }

    static final class Comment {
        long id;
        long rootId;
        int accountId;
        String nick;
        String text;
        long createTime;
        final Set<Integer> praisedBy = new LinkedHashSet<>();
    }

    String newId() {
        return Long.toString(ids.getAndIncrement());
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    Account byThirdId(String weixinId, String alipayId) {
        for (Account a : accounts.values()) {
            if (!weixinId.isEmpty() && (weixinId.equals(a.weixinId) || weixinId.equals(a.unionId))) return a;
            if (!alipayId.isEmpty() && alipayId.equals(a.alipayId)) return a;
        }
        return null;
    }

    Account createAccount(String phone, String password) {
        Account a = new Account();
        a.id = accountIds.incrementAndGet();
        a.phone = phone;
        a.password = password == null ? "" : password;
        a.nickName = phone.length() >= 4 ? "用户" + phone.substring(phone.length() - 4) : "用户";
        a.createTime = now();
        accounts.put(a.id, a);
        return a;
    }

    Session newSession(Integer accountId, String deviceId) {
        Session s = new Session();
        s.token = newToken();
        s.accountId = accountId;
        s.deviceId = deviceId == null ? "" : deviceId;
        s.scope = accountId == null ? "guest" : "login";
        s.created = now();
        sessions.put(s.token, s);
        return s;
    }

    /** The logged-in account behind a token, or null. */
    Account account(String token) {
        if (token == null || token.isEmpty()) return null;
        Session s = sessions.get(token);
        if (s == null || s.accountId == null) return null;
        Account a = accounts.get(s.accountId);
        return a == null || a.cancelled ? null : a;
    }

    void endSessionsOf(int accountId) {
        sessions.values().removeIf(s -> s.accountId != null && s.accountId == accountId);
    }

    /** Issues a code for a phone or mail address; null when the last one went out under a minute ago. */
    IssuedCode issue(String to, String type, String channel) {
        IssuedCode old = codes.get(to);
        if (old != null && now() - old.sentAt < CODE_RESEND_MS) return null;
        IssuedCode c = new IssuedCode();
        c.code = digits("sms".equals(channel) ? 4 : 6);
        c.type = type;
        c.sentAt = now();
        codes.put(to, c);
        outbox.add(new String[]{channel, to, c.code, type == null ? "" : type});
        return c;
    }

    /** Checks a code without spending it. */
    boolean codeMatches(String to, String code) {
        IssuedCode c = codes.get(to);
        return c != null && code != null && !code.isEmpty() && c.code.equals(code) && now() - c.sentAt <= CODE_TTL_MS;
    }

    /** Checks and spends a code. */
    boolean useCode(String to, String code) {
        if (!codeMatches(to, code)) return false;
        codes.remove(to);
        return true;
    }

    /** The last code sent to a phone or mail address (what the user would read on the device). */
    String lastCode(String to) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i)[1].equals(to)) return outbox.get(i)[2];
            }
        }
        return null;
    }

    Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }
}
