/*
 * Stand-in for the city app's backend: the API gateway that the app, its home, feature modules and
 * user centre reach on many *.example hosts (port 8443), the bus-code socket.io events and the
 * offline-code server of com.selsara.offline. One plain HTTP server on loopback serves every path;
 * state lives in memory (CityState), operator content comes from icity-content.json (src/main/resources, same package).
 *
 * Replies use the app's envelope {code:"0000", message, data}; errors carry the codes the app branches on
 * (ib.net.ResponseCode). Paths under /standin/ are the stand-in's own "outside world": the SMS/mail outbox
 * a user reads codes from, a bus terminal scanning a code, an operator publishing a message or an order.
 */
package com.caldanor.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public final class CityServer {
    /** Default HTTP port for main(); the app's base-URL setting points at http://127.0.0.1:this. */
    public static final int DEFAULT_PORT = 18443;
    /** Default socket.io port for the bus-code events (the app names port 30020). */
    public static final int DEFAULT_SOCKET_PORT = 30020;

    interface Api {
        Object handle(Req r) throws Exception;
    }

    /** A reply that is not the usual envelope: raw bytes with a content type. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** Thrown by handlers that need a logged-in user. */
    static final class NotLoggedIn extends RuntimeException {
        NotLoggedIn() {
            super("用户未登录", null, false, false);
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final CityState state = new CityState();
    final JsonObject content;
    final Map<String, Api> routes = new LinkedHashMap<>();
    private final HttpServer http;
    BusEvents busEvents;

    private CityServer(int port) throws IOException {
        content = loadContent();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "city-standin-http");
            t.setDaemon(true);
            return t;
        }));
        new UserCenterApi(this).register();
        new ContentApi(this).register();
        new ServiceApi(this).register();
        new PayApi(this).register();
        registerStandIn();
        http.createContext("/", this::serve);
    }

    /** Starts the HTTP server on loopback (port 0 picks a free one). */
    public static CityServer start(int port) throws IOException {
        CityServer s = new CityServer(port);
        s.http.start();
        return s;
    }

    /** Starts the HTTP server and the bus-code socket.io server, both on loopback. */
    public static CityServer start(int port, int socketPort) throws IOException {
        CityServer s = start(port);
        s.busEvents = BusEvents.start(s, socketPort);
        s.http.createContext("/socket.io/", s.busEvents::forward);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int socketPort() {
        return busEvents == null ? -1 : busEvents.port();
    }

    public void stop() {
        if (busEvents != null) busEvents.stop();
        http.stop(0);
    }

    /** Every API path served, sorted. */
    public java.util.Set<String> paths() {
        return new TreeSet<>(routes.keySet());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("icity.standin.port", DEFAULT_PORT);
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("icity.standin.socketPort", DEFAULT_SOCKET_PORT);
        CityServer s = start(port, socketPort);
        System.out.println("city stand-in server: " + s.baseUrl() + " (" + s.routes.size()
                + " API paths), bus-code socket.io on http://127.0.0.1:" + s.socketPort());
        Thread.currentThread().join();
    }

    void route(Api api, String... paths) {
        for (String p : paths) routes.put(p, api);
    }

    // ---- envelope ----

    Map<String, Object> ok(Object data) {
        return envelope("0000", "成功", data);
    }

    Map<String, Object> fail(String code, String message) {
        return envelope(code, message, null);
    }

    Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) m.put("data", data);
        m.put("server", state.map("time", state.now()));
        return m;
    }

    CityState.Account need(Req r) {
        CityState.Account a = state.account(r.token());
        if (a == null) throw new NotLoggedIn();
        return a;
    }

    /** Operator content by key, or an empty JSON object. */
    JsonElement content(String key) {
        JsonElement e = content.get(key);
        return e == null ? new JsonObject() : e;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = new Req(ex);
            Api api = routes.get(r.path);
            if (api == null) {
                status = 404;
                out = fail("0095", "no such API path: " + r.path);
            } else {
                out = api.handle(r);
            }
        } catch (NotLoggedIn e) {
            out = fail("0003", e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = fail("0093", "系统异常: " + e);
        }
        byte[] bytes;
        String type;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            status = raw.status;
            type = raw.type;
            bytes = raw.bytes;
        } else {
            type = "application/json; charset=utf-8";
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject loadContent() throws IOException {
        String override = System.getProperty("icity.standin.content");
        if (override != null && !override.isEmpty()) {
            return parse(Files.newBufferedReader(new File(override).toPath(), StandardCharsets.UTF_8));
        }
        InputStream in = CityServer.class.getResourceAsStream("icity-content.json");
        if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        File f = new File("src/main/resources/com/caldanor/standin/server/icity-content.json");
        if (f.isFile()) return parse(Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8));
        throw new IOException("operator content icity-content.json not found (set -Dicity.standin.content=FILE)");
    }

    private static JsonObject parse(Reader reader) throws IOException {
        try (Reader r = reader) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---- the stand-in's own outside world ----

    private void registerStandIn() {
        // The phone or mailbox a code was sent to: what the user reads off the device.
        route(r -> {
            String to = r.any("to", "mobilePhone", "email");
            String code = state.lastCode(to);
            return code == null ? fail("0001", "nothing sent to " + to) : ok(state.map("to", to, "code", code));
        }, "/standin/outbox");
        // A bus terminal scans a code shown by the app: the owner's app gets "qrcode_msg".
        route(r -> new PayApi(this).terminalScan(r), "/standin/bus/scan");
        // An operator sends a message to a user (by phone).
        route(r -> {
            CityState.Account a = state.byPhone(r.p("mobilePhone"));
            if (a == null) return fail("2000", "用户信息不存在");
            CityState.Message m = ServiceApi.addMessage(state, a, r.any("msgType").isEmpty() ? "system" : r.p("msgType"),
                    r.p("title"), r.p("content"), r.p("gotoUrl"));
            return ok(state.map("msgId", m.id));
        }, "/standin/message/push");
        // An operator recalls a message.
        route(r -> {
            long id = Long.parseLong(r.p("msgId"));
            for (CityState.Account a : state.accounts.values()) {
                synchronized (a.messages) {
                    for (CityState.Message m : a.messages) if (m.id == id) m.recalled = true;
                }
            }
            return ok(null);
        }, "/standin/message/recall");
        // A business raises a payment order for a user (by phone); it stays unpaid.
        route(r -> {
            CityState.Account a = state.byPhone(r.p("mobilePhone"));
            if (a == null) return fail("2000", "用户信息不存在");
            CityState.Order o = PayApi.newOrder(state, a, r.p("subject"), r.p("amount"));
            return ok(state.map("orderNumber", o.orderNumber));
        }, "/standin/pay/order");
        route(r -> ok(paths()), "/standin/paths");
        // Files uploaded through the API (feedback pictures, avatars) are served back here.
        route(r -> {
            CityState.Upload u = state.uploads.get(r.p("id"));
            return u == null ? new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8))
                    : new Raw(200, "application/octet-stream", u.data);
        }, "/standin/file");
    }

    /** Stores an uploaded file and answers the URL it is served back from. */
    String keepUpload(String name, byte[] data) {
        CityState.Upload u = new CityState.Upload();
        u.id = state.newId();
        u.name = name;
        u.data = data;
        state.uploads.put(u.id, u);
        return baseUrl() + "/standin/file?id=" + u.id;
    }
}
