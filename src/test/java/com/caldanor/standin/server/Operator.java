package com.caldanor.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * The operator's side of the city stand-in in tests: publishes content as icity-content.json would
 * hold it, and pictures the content can point at.
 */
public final class Operator {
    private Operator() {
    }

    /** Publishes {@code json} under {@code key}; returns what was there before (null if nothing). */
    public static String publish(CityServer server, String key, String json) {
        JsonElement old = server.content.get(key);
        if (json == null) {
            server.content.remove(key);
        } else {
            server.content.add(key, JsonParser.parseString(json));
        }
        return old == null ? null : old.toString();
    }

    /** A plain picture served by the stand-in; returns its URL. */
    public static String picture(CityServer server, String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        return server.keepUpload(name, png.toByteArray());
    }

    /** The code logs the offline-code server has saved, oldest first. */
    public static java.util.List<java.util.Map<String, Object>> codeLogs(CityServer server) {
        return server.state.codeLogs;
    }

    /** Whether the bus-code socket of that user's app is connected and has identified itself. */
    public static boolean listening(CityServer server, String phone) {
        return server.busEvents.listeners(server.state.byPhone(phone).id) > 0;
    }
}
