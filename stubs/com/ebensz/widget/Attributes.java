/*
 * Stand-in for the ebensz pen-tablet SDK (vendor jar, ebensz tablets only):
 * the pen attributes of an ink view, by key.
 */
package com.ebensz.widget;

import java.util.HashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, Object> values = new HashMap<>();

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
