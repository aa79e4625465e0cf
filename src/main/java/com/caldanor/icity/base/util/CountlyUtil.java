package com.caldanor.icity.base.util;

import android.app.Activity;

import com.caldanor.icity.base.app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * 埋点：事件交给 Countly（已初始化时），并带上当前用户的城市与登录信息
 */
public class CountlyUtil {
    private static final String TAG = "CountlyUtil";

    private static final CountlyUtil INSTANCE = new CountlyUtil();

    public static CountlyUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 首页、广场等模块条目的埋点信息
     */
    public static class MarkPointBean {
        private String id;
        private String name;
        private String code;
        private String type;
        private String index;

        public void setId(Object id) {
            this.id = String.valueOf(id);
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setIndex(Object index) {
            this.index = String.valueOf(index);
        }

        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            if (id != null) map.put("id", id);
            if (name != null) map.put("name", name);
            if (code != null) map.put("code", code);
            if (type != null) map.put("type", type);
            if (index != null) map.put("index", index);
            return map;
        }
    }

    private boolean ready() {
        return Countly.sharedInstance().isInitialized();
    }

    private Map<String, Object> common() {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("cityCode", BaseApplication.getUserInfo().getCityCode());
        } catch (Exception ignored) {
        }
        return map;
    }

    private void record(String key, Map<String, ?> extra) {
        LogProxy.d(TAG, "event " + key + " " + extra);
        if (!ready()) {
            return;
        }
        Map<String, Object> seg = common();
        if (extra != null) {
            seg.putAll(extra);
        }
        Countly.sharedInstance().events().recordEvent(key, seg, 1);
    }

    private static Map<String, Object> of(String k, Object v) {
        Map<String, Object> map = new HashMap<>();
        map.put(k, String.valueOf(v));
        return map;
    }

    public void onStart(Activity activity) {
        if (ready()) Countly.sharedInstance().onStart(activity);
    }

    public void onStop() {
        if (ready()) Countly.sharedInstance().onStop();
    }

    public void recordView(String viewName) {
        LogProxy.d(TAG, "view " + viewName);
        if (ready()) Countly.sharedInstance().views().recordView(viewName);
    }

    public void setLocation(String countryCode, String city, String gps, String ip) {
        if (ready()) Countly.sharedInstance().setLocation(countryCode, city, gps, ip);
    }

    public void startEvent(String key) {
        if (ready()) Countly.sharedInstance().events().startEvent(key);
    }

    public void endEvent(String key, Map<String, ?> segmentation) {
        if (!ready()) {
            return;
        }
        Map<String, Object> seg = common();
        if (segmentation != null) seg.putAll(segmentation);
        Countly.sharedInstance().events().endEvent(key, seg, 1, 0);
    }

    public void buriedPoint(String key) {
        record(key, null);
    }

    public void buriedPointWithPlatForm(String key) {
        record(key, of("platform", "android"));
    }

    public void keyWordPoint(String key, String keyWord) {
        record(key, of("keyWord", keyWord));
    }

    public void markBusPoint(String key) {
        record(key, null);
    }

    public void markPointWithInfo(String key) {
        record(key, null);
    }

    public void markPointWithoutMap(String key) {
        record(key, null);
    }

    public void markPointWithMap(String key, Map<String, ?> map) {
        record(key, map);
    }

    public void markPointWithTitle(String key, String title) {
        record(key, of("title", title));
    }

    public void markNormalPoint(String key, Map<String, String> extra) {
        record(key, extra);
    }

    public void markHomePagePoint(String key, MarkPointBean bean, String pageName) {
        Map<String, Object> map = bean == null ? new HashMap<>() : bean.toMap();
        map.put("page", String.valueOf(pageName));
        record(key, map);
    }

    public void markSquarePoint(String key, MarkPointBean bean) {
        record(key, bean == null ? null : bean.toMap());
    }

    public void markMsgCenterPoint(String action, String msgId) {
        Map<String, Object> map = of("action", action);
        map.put("msgId", String.valueOf(msgId));
        record("msgCenter", map);
    }

    public void markNotificationMsgPoint(String msgId) {
        record("notificationMsg", of("msgId", msgId));
    }

    public void markNewsLength(String key, String length, String title) {
        Map<String, Object> map = of("length", length);
        map.put("title", String.valueOf(title));
        record(key, map);
    }

    public void markTimeLength(String key, String length) {
        record(key, of("length", length));
    }

    public void markTimeStamp(String key, String timestamp) {
        record(key, of("timestamp", timestamp));
    }
}
