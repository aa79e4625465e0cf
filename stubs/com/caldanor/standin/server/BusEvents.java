/*
 * Stand-in for the city app's backend: the socket.io server the bus-code screen listens to
 * (the app names http://ws.socket.example:30020). A client sends "access" {access_token}; the server
 * ties the connection to that user and later pushes "qrcode_msg" (a terminal scanned the user's code
 * and asks for confirmation) and "order_msg" {orderNumber} (a ride was charged). Built on netty-socketio.
 * The app reaches it at the API server's address: the API server passes /socket.io/ (HTTP long-polling) on here.
 */
package com.caldanor.standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class BusEvents {
    private final SocketIOServer server;
    private final int port;
    /** Connected clients by session id -> account id. */
    private final Map<UUID, Integer> owners = new ConcurrentHashMap<>();

    private BusEvents(CityServer city, int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("access", Map.class, (client, data, ack) -> {
            Object token = data == null ? null : data.get("access_token");
            CityState.Account a = city.state.account(token == null ? "" : token.toString());
            if (a == null) {
                client.sendEvent("error", "用户未登录");
                return;
            }
            owners.put(client.getSessionId(), a.id);
        });
        server.addDisconnectListener(client -> owners.remove(client.getSessionId()));
    }

    static BusEvents start(CityServer city, int port) throws IOException {
        int p = port;
        if (p == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                p = probe.getLocalPort();
            }
        }
        BusEvents b = new BusEvents(city, p);
        b.server.start();
        return b;
    }

    int port() {
        return port;
    }

    /** One engine.io polling request from the API server's address, answered by the socket.io server; websocket upgrades are refused, so the client stays on polling. */
    void forward(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null && query.contains("transport=websocket")) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ex.getRequestURI()).openConnection();
        c.setRequestMethod(ex.getRequestMethod());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null) c.setRequestProperty("Content-Type", type);
        if ("POST".equals(ex.getRequestMethod())) {
            c.setDoOutput(true);
            try (InputStream in = ex.getRequestBody(); OutputStream out = c.getOutputStream()) {
                in.transferTo(out);
            }
        }
        int status = c.getResponseCode();
        InputStream body = status >= 400 ? c.getErrorStream() : c.getInputStream();
        byte[] bytes = body == null ? new byte[0] : body.readAllBytes();
        if (c.getContentType() != null) ex.getResponseHeaders().set("Content-Type", c.getContentType());
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Number of connections that have identified themselves as this account. */
    int listeners(int accountId) {
        int n = 0;
        for (Integer id : owners.values()) if (id == accountId) n++;
        return n;
    }

    void send(int accountId, String event, Map<String, Object> data) {
        for (SocketIOClient c : server.getAllClients()) {
            Integer owner = owners.get(c.getSessionId());
            if (owner != null && owner == accountId) c.sendEvent(event, data);
        }
    }

    void stop() {
        server.stop();
    }
}
