package com.caldanor.icity.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用记录变化的通知
 */
public class HistoryUtil {

    public interface HistoryStateWatcher {
        void onHistoryChanged();
    }

    private static final HistoryUtil INSTANCE = new HistoryUtil();

    public static HistoryUtil getInstance() {
        return INSTANCE;
    }

    private final List<HistoryStateWatcher> watchers = new ArrayList<>();

    public synchronized void registerHistoryWatcher(HistoryStateWatcher watcher) {
        if (watcher != null && !watchers.contains(watcher)) {
            watchers.add(watcher);
        }
    }

    public synchronized void unRegisterHistoryWatcher(HistoryStateWatcher watcher) {
        watchers.remove(watcher);
    }

    public void doHistoryChange() {
        List<HistoryStateWatcher> copy;
        synchronized (this) {
            copy = new ArrayList<>(watchers);
        }
        for (HistoryStateWatcher watcher : copy) {
            watcher.onHistoryChanged();
        }
    }
}
