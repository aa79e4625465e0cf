package com.selsara.offline.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Writes a code's field map as the JSON text that goes into the QR image.
 */
public class Utils {
    public static String mapToJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
