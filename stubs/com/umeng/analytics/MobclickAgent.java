/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common). The served AAR's classes
 * fail bytecode verification on the JVM test runtime (missing stack map frames), and the
 * analytics back end is an outside service: this plain stand-in keeps the events, page views and
 * errors the app reports in memory and logs them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void reportError(Context context, Throwable error) {
        EVENTS.add("error:" + error);
        Log.w(TAG, "error", error);
    }

    public static void reportError(Context context, String error) {
        EVENTS.add("error:" + error);
        Log.w(TAG, "error " + error);
    }

    /**
     * Events reported so far, oldest first.
     */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
