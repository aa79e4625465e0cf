/*
 * Stand-in for the city app's backend: the socket.io server the bus-code screen listens to
 * (the app names http://ws.socket.example:30020). A client sends "access" {access_token}; the server
 * ties the connection to that user and later pushes "qrcode_msg" (a terminal scanned the user's code
 * and asks for confirmation) and "order_msg" {orderNumber} (a ride was charged). Built on netty-socketio.
 */
package com.caldanor.standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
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
