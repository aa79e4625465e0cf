package com.caldanor.icity.ib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位城市变化的通知
 */
public class LocationUtil {

    public interface LocationStateWatcher {
        void onLocationStateChanged(String city);
    }

    private static final LocationUtil INSTANCE = new LocationUtil();
    private final List<LocationStateWatcher> watchers = new ArrayList<>();

    public static LocationUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void registerLocationStateWatcher(LocationStateWatcher watcher) {
        if (watcher != null && !watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }

    public synchronized void unRegisterLocationStateWatcher(LocationStateWatcher watcher) {
        watchers.remove(watcher);
    }

    public void notifyLocationChanged(String city) {
        List<LocationStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(watchers);
        }
        for (LocationStateWatcher watcher : copy) {
            watcher.onLocationStateChanged(city);
        }
    }
}
